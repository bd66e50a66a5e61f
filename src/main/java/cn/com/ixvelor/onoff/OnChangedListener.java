/*
 * Callback that receives a switch's new on/off state together with the view that changed;
 * SwitchButton fires it after each click.
 */
package cn.com.ixvelor.onoff;

import android.view.View;

/**
 * 开关状态改变监听
 */
public interface OnChangedListener {
	public void OnChanged(boolean CheckState, View v);
}
