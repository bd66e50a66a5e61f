// Stand-in for the Baidu map SDK's MKWalkingRouteResult (no registry here serves the SDK): a
// walking route search's start and plans; here always one plan.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		this.start = start;
		this.plan = plan;
	}

	public MKPlanNode getStart() {
		return start;
	}

	/**
	 * index is ignored here, unlike the SDK, which returns the plan at that index.
	 */
	public MKRoutePlan getPlan(int index) {
		return plan;
	}
}
