// Stand-in for the Baidu map SDK's MKSuggestionResult (no registry here serves the SDK): named by
// the MKSearchListener callbacks; the app starts no suggestion search.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKSuggestionResult {
	/**
	 * Always null here; the SDK gives the suggestions it found.
	 */
	public ArrayList<Object> getAllSuggestions() {
		return null;
	}
}
