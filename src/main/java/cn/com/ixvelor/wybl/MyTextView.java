/*
 * TextView that carries a MediafileBean; LuyinActivity stores each row's clip here and reads it
 * back on click.
 */
package cn.com.ixvelor.wybl;

import android.content.Context;
import android.widget.TextView;

public class MyTextView extends TextView {
	private MediafileBean mbBean;
	public MyTextView(Context context) {
		super(context);
	}
	public MediafileBean getMbBean() {
		return mbBean;
	}

	public void setMbBean(MediafileBean mbBean) {
		this.mbBean = mbBean;
	}
	
}
