// Stand-in for the Baidu map SDK's MKGeneralListener (no registry here serves the SDK): the
// network and key-check callbacks of BMapManager.init.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
