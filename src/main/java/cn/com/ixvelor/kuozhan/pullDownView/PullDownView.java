/*
 * LinearLayout that puts a hidden header above its content and turns a downward pull on a list at
 * the top into a refresh request. onInterceptTouchEvent takes over the gesture once the finger has
 * moved a quarter of the header height down while the list is at the top. onTouchEvent then shows
 * pull or release text. On release past the threshold it enters the loading state and calls the
 * listener. The caller must call didActionFinished when its load ends, because isLoading blocks
 * every new pull until then.
 */
package cn.com.ixvelor.kuozhan.pullDownView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description:包住列表的容器，列表在顶部时下拉松开即通知刷新
 */
public class PullDownView extends LinearLayout {

	public interface onPullDownViewUpdateListener {
		public void onPullDownViewUpdate();
	}

	private onPullDownViewUpdateListener updateHandle;
	private LinearLayout header;
	private ProgressBar progressBar;
	private TextView txtState;
	private TextView txtDate;
	/**
	 * Header height of 60dp in pixels, also used as the release threshold and, divided by four, as
	 * the intercept threshold. Example: at density 2.0 it is 120px, and interception starts after
	 * 30px.
	 */
	private int pullHeight;
	/**
	 * Y position of the last ACTION_DOWN; both touch methods measure pull distance from it.
	 */
	private float downY;
	private boolean isLoading = false;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		header.addView(progressBar, new LayoutParams(pullHeight / 2, pullHeight / 2));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		txtState = new TextView(context);
		txtDate = new TextView(context);
		texts.addView(txtState);
		texts.addView(txtDate);
		header.addView(texts);
		header.setVisibility(View.GONE);
		// The header is child 0, so the content declared in the layout becomes child 1, which
		// isListAtTop relies on.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, pullHeight));
	}

	public void setUpdateHandle(onPullDownViewUpdateListener handle) {
		updateHandle = handle;
	}

	public void setUpdateDate(Date date) {
		txtDate.setText("最后更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
	}

	/**
	 * 显示正在加载的表头
	 */
	public void setPulldownBeginLoading() {
		isLoading = true;
		progressBar.setVisibility(View.VISIBLE);
		txtState.setText("正在加载…");
		header.setVisibility(View.VISIBLE);
	}

	public void didActionFinished(Date date) {
		isLoading = false;
		setUpdateDate(date);
		header.setVisibility(View.GONE);
	}

	private boolean isListAtTop() {
		// Without a second child, or when that child is not a list, the view always counts as
		// being at the top.
		View child = getChildCount() > 1 ? getChildAt(1) : null;
		if (!(child instanceof AbsListView)) {
			return true;
		}
		AbsListView list = (AbsListView) child;
		// An empty list, or a first row that is not scrolled above the top padding, counts as
		// being at the top.
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true steals the rest of the gesture from the list and routes it to
			// onTouchEvent.
			return !isLoading && ev.getY() - downY > pullHeight / 4 && isListAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Half the finger travel, so a release needs twice the header height of real movement.
		// Example: a 120px header needs 240px of finger movement.
		float distance = (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isLoading) {
				progressBar.setVisibility(View.GONE);
				txtState.setText(distance >= pullHeight ? "松开刷新" : "下拉刷新");
				header.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isLoading) {
				// CANCEL never starts a refresh, even past the threshold; it only hides the
				// header.
				if (distance >= pullHeight && ev.getAction() == MotionEvent.ACTION_UP) {
					setPulldownBeginLoading();
					if (updateHandle != null) {
						updateHandle.onPullDownViewUpdate();
					}
				} else {
					header.setVisibility(View.GONE);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

}
