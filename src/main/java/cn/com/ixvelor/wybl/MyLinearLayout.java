/*
 * LinearLayout that also keeps references to a recording row's delete icon, animation icon,
 * duration text and a deleted flag, so code handling the row reaches them without searching. The
 * setters only store references; adding the views to the layout is up to the caller.
 */
package cn.com.ixvelor.wybl;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 录音行：保存删除图标、播放动画图标、时长文本和删除状态
 */
public class MyLinearLayout extends LinearLayout {
	private ImageView delimgviewImageView;
	private ImageView animimgView;
	private MyTextView myTextView;
	private boolean isdel = false;

	/**
	 * With only this constructor the class can be created in code but not inflated from XML, which
	 * needs a (Context, AttributeSet) constructor.
	 */
	public MyLinearLayout(Context context) {
		super(context);
	}

	public ImageView getDelimgviewImageView() {
		return delimgviewImageView;
	}

	public void setDelimgviewImageView(ImageView delimgviewImageView) {
		this.delimgviewImageView = delimgviewImageView;
	}

	public ImageView getAnimimgView() {
		return animimgView;
	}

	public void setAnimimgView(ImageView animimgView) {
		this.animimgView = animimgView;
	}

	public MyTextView getMyTextView() {
		return myTextView;
	}

	public void setMyTextView(MyTextView myTextView) {
		this.myTextView = myTextView;
	}

	public boolean getIsdel() {
		return isdel;
	}

	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}
}
