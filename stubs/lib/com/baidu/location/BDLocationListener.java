// Stand-in for the Baidu location SDK's BDLocationListener (no registry here serves the SDK).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
