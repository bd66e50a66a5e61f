// Stand-in for the Baidu map SDK's MKRoutePlan (no registry here serves the SDK): one plan of a
// route search; here always one route.
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	/**
	 * index is ignored here; the SDK returns the route at that index.
	 */
	public MKRoute getRoute(int index) {
		return route;
	}
}
