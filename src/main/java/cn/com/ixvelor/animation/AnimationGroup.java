/*
 * Loads the top-to-bottom and bottom-to-top slide animations from resources, using the context
 * given at construction.
 */
package cn.com.ixvelor.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.com.ixvelor_suishoupai.R;

public class AnimationGroup {
	private Animation t2bAnimation;
	private Animation b2tAnimation;
	private Context mContext;

	public AnimationGroup(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 从屏幕顶部向底部移动的动画
	 * 
	 * @return
	 */
	public Animation getT2bAnimation() {
		// Each call inflates a new Animation and overwrites the field, so callers never share one
		// running instance.
		t2bAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.top_to_bottom);
		return t2bAnimation;
	}

	/**
	 * 从屏幕低部向顶部移动的动画
	 * 
	 * @return
	 */
	public Animation getB2tAnimation() {
		b2tAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.bottom_to_top);
		return b2tAnimation;
	}

}
