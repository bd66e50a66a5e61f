// Stand-in for the Baidu map SDK's DetailSearchResult (no registry here serves the SDK).
package com.baidu.mapapi.cloud;

public class DetailSearchResult {
	public int status;
	public CloudPoiInfo poiInfo;
}
