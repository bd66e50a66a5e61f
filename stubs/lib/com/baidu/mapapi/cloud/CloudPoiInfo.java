// Stand-in for the Baidu map SDK's CloudPoiInfo (no registry here serves the SDK): one place of the
// LBS cloud, in degrees, with its own extra fields.
package com.baidu.mapapi.cloud;

import java.util.Map;

public class CloudPoiInfo {
	public int uid;
	public String title;
	public String address;
	public double latitude;
	public double longitude;
	public Map<String, Object> extras;
}
