/*
 * Builds a PopupWindow that takes focus and closes on a touch outside it or on Back.
 */
package cn.com.ixvelor.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * @Description:创建可点击外部关闭的弹出窗口
 */
public class GetPopWindow {

	public static PopupWindow createPopWin(View contentView, int width, int height) {
		PopupWindow popupwindow = new PopupWindow(contentView, width, height);
		// Older Android versions close on an outside touch only when a background drawable is set,
		// so one is always set.
		popupwindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		return popupwindow;
	}

}
