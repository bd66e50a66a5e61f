/*
 * Builds a dropdown from the popwindow layout at construction time. The object extends
 * PopupWindow, but the window it sets up is the inner popupwindow field, so callers show
 * getPopupwindow() and fill getmListView() with their own adapter. The width comes from a
 * dimension resource and the height wraps the content. It is focusable and accepts outside touches
 * over an empty background drawable, so a tap outside dismisses it.
 */
package cn.com.ixvelor.wybl;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.ixvelor_suishoupai.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PopWindow  extends PopupWindow{

	private Activity mActivity;
	private ArrayList<HashMap<String, Object>> listitem;
	private android.widget.PopupWindow popupwindow;
	private ListView mListView;
	public PopWindow(Activity activity,ArrayList<HashMap<String, Object>> mylistitem) {
		mActivity=activity;
		listitem=mylistitem;
		createPopWin();
	}
	private void createPopWin() {
		View popupwindowView = mActivity.getLayoutInflater().inflate(R.layout.popwindow, null, false);
		float popupwindowHeight=listitem.size()*mActivity.getResources().getDimension(R.dimen.popwindow_item);
		float popupwindowWidth = mActivity.getResources().getDimension(R.dimen.popwindow_width);
		popupwindow = new PopupWindow(popupwindowView,(int) popupwindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置Popwindow的背景为空,要不影响原来的背景显示
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		// The list is looked up in the inflated view, so it belongs to the inner window that
		// getPopupwindow returns.
		mListView=(ListView) popupwindowView.findViewById(R.id.pop_list);
	}
	/**
	 * @return the popupwindow
	 */
	public PopupWindow getPopupwindow() {
		return popupwindow;
	}
	/**
	 * @return the mListView
	 */
	public ListView getmListView() {
		return mListView;
	}
	
}
