/*
 * GridView that turns a long press into a drag and reorders items as the finger moves. Every step
 * casts the adapter to DragAdapter, so the adapter must be one. dragPosition tracks the dragged
 * item's current slot. While dragPosition is set, touch events skip normal GridView handling, so
 * scrolling and clicks pause until the finger lifts.
 */
package cn.com.ixvelor.kuozhan.dragGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 长按拿起一项，拖到其他位置后松手即调整顺序(由DragAdapter完成)
 */
public class DragGridView extends GridView {
	private int dragPosition = INVALID_POSITION;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				((DragAdapter) getAdapter()).startDrag(position);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Moving over a gap or over the same cell does nothing; otherwise the item moves by
			// one exchange and dragPosition follows it to its new slot.
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to != INVALID_POSITION && to != dragPosition) {
				((DragAdapter) getAdapter()).exchange(dragPosition, to);
				dragPosition = to;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// UP and CANCEL both end the drag, so an interrupted gesture still restores normal
			// touch handling and reports the order.
			dragPosition = INVALID_POSITION;
			((DragAdapter) getAdapter()).stopDrag();
			break;
		}
		return true;
	}
}
