// Stand-in for the Baidu map SDK's MKPlanNode (no registry here serves the SDK): a route's start
// or end, by point.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
