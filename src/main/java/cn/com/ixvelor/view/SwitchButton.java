/*
 * Custom view drawn as an on/off switch that toggles on each click and reports the new state to an
 * OnChangedListener. The state lives in nowChoose; setNowChoose redraws without notifying, while
 * onClick flips the state and then notifies.
 */
package cn.com.ixvelor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.ixvelor.onoff.OnChangedListener;

/**
 * 开关按钮：点击在开和关之间切换，并通知监听
 */
public class SwitchButton extends View implements View.OnClickListener {
	/**
	 * The switch starts off.
	 */
	private boolean nowChoose = false;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view listens to its own clicks, so a later setOnClickListener call from outside
		// replaces this and stops the toggling.
		setOnClickListener(this);
	}

	/**
	 * Changes the state and redraws, but never notifies the listener; only clicks do.
	 */
	public void setNowChoose(boolean nowChoose) {
		this.nowChoose = nowChoose;
		invalidate();
	}

	public boolean isNowChoose() {
		return nowChoose;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The state is flipped before the listener runs, so the listener receives the new value.
		setNowChoose(!nowChoose);
		if (listener != null) {
			listener.OnChanged(nowChoose, this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 56×28 dp by default; resolveSize lets an exact or at-most size from the parent
		// override it.
		setMeasuredDimension(resolveSize((int) (56 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// A corner radius of half the height makes both ends full semicircles.
		float r = h / 2f;
		// 开为绿色，关为灰色，圆钮在开时靠右
		paint.setColor(nowChoose ? Color.rgb(0x2e, 0x9e, 0x4f) : Color.rgb(0x75, 0x75, 0x75));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob sits 3 px inside the track, centred at r when off and at w - r when on.
		canvas.drawCircle(nowChoose ? w - r : r, r, r - 3, paint);
		paint.setTextSize(h * 0.45f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The label goes in the free part beside the knob: with w = 168 and h = 84, r = 42, so "开"
		// is centred at x = 42 and "关" at x = 126; r + 0.16h puts the baseline about halfway down.
		canvas.drawText(nowChoose ? "开" : "关", nowChoose ? (w - 2 * r) / 2 : w - (w - 2 * r) / 2,
				r + h * 0.16f, paint);
	}
}
