/*
 * ImageView that carries a MediafileBean, so a click handler can get the clip's file from the view
 * itself.
 */
package cn.com.ixvelor.wybl;

import android.content.Context;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	private MediafileBean mbBean;
	public MyImageView(Context context) {
		super(context);
	}
	public MediafileBean getMbBean() {
		return mbBean;
	}

	public void setMbBean(MediafileBean mbBean) {
		this.mbBean = mbBean;
	}
	
}
