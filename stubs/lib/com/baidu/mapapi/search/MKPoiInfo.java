// Stand-in for the Baidu map SDK's MKPoiInfo (no registry here serves the SDK): one place found.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String uid;
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public GeoPoint pt;
}
