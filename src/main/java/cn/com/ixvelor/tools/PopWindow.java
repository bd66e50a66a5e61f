/*
 * Builds a popup menu from an inflated layout that holds a ListView, with a fixed width and a
 * height that wraps its content. The constructor does all the setup. Callers show the inner
 * PopupWindow obtained from getPopupwindow and reach the list through getmListView.
 */
package cn.com.ixvelor.tools;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.ixvelor_suishoupai.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description:弹出菜单设置
 * 
 */
public class PopWindow extends PopupWindow {
	private Activity mActivity;
	private ListView mListView;
	private PopupWindow popupwindow;
	private ArrayList<HashMap<String, Object>> listitem;

	/**
	 * The listitem list must be assigned before createPopWin runs, because its size is read there.
	 */
	public PopWindow(Activity activity,
			ArrayList<HashMap<String, Object>> listitem) {
		mActivity = activity;
		this.listitem = listitem;
		createPopWin();
	}

	/**
	 * 创建按钮列表弹出菜单选项
	 */
	private void createPopWin() {
		View customView = mActivity.getLayoutInflater().inflate(
				R.layout.popwindow, null, false);
		float popupwindowHeight = listitem.size()
				* mActivity.getResources().getDimension(R.dimen.popwindow_item);
		float popupwindowWidth = mActivity.getResources().getDimension(R.dimen.popwindow_width);
		popupwindow = new PopupWindow(customView, (int) popupwindowWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Giving the popup a background, together with focus and outside touch, lets a tap outside
		// close it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		mListView = (ListView) customView.findViewById(R.id.pop_list);
	}

	public PopupWindow getPopupwindow() {
		return popupwindow;
	}

	public ListView getmListView() {
		return mListView;
	}
}
