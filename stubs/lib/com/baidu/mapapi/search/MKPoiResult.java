// Stand-in for the Baidu map SDK's MKPoiResult (no registry here serves the SDK): one page of a
// place search and the number of places found in all.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> page;
	private final int numPois;

	MKPoiResult(ArrayList<MKPoiInfo> page, int numPois) {
		this.page = page;
		this.numPois = numPois;
	}

	public int getCurrentNumPois() {
		return page.size();
	}

	public int getNumPois() {
		return numPois;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return page;
	}

	public MKPoiInfo getPoi(int index) {
		return page.get(index);
	}
}
