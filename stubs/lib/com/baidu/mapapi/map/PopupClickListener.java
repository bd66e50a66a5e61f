// Stand-in for the Baidu map SDK's PopupClickListener (no registry here serves the SDK).
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
