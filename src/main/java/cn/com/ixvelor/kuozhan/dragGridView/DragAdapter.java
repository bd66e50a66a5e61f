/*
 * Grid adapter that reorders the list it was given in place while DragGridView drives a drag.
 * startDrag marks a position. Each exchange moves that item to the position under the finger and
 * keeps the mark on it. stopDrag clears the mark and hands the same list object to
 * MainGridInterface. Because the adapter works on the caller's list directly, that list already
 * holds the new order by the time refrushList runs.
 */
package cn.com.ixvelor.kuozhan.dragGridView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvelor.interfacepage.MainGridInterface;
import cn.com.ixvelor.main.GridInfo;
import cn.com.ixvelor_suishoupai.R;

import java.util.List;

/**
 * 可拖动排序的菜单适配器，直接调整传入的列表，松手后把新顺序交给MainGridInterface
 */
public class DragAdapter extends BaseAdapter {
	private Context mContext;
	private List<GridInfo> mList;
	private MainGridInterface mInterface;
	/**
	 * Position drawn half transparent; -1 means no drag is in progress and matches no row.
	 */
	private int dragPosition = -1;

	public DragAdapter(Context context, List<GridInfo> list) {
		mContext = context;
		mList = list;
	}

	public void setmInterface(MainGridInterface mInterface) {
		this.mInterface = mInterface;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are reused, so every field below, alpha included, is set again for each
			// position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drag_grid_item, null);
		}
		GridInfo item = mList.get(position);
		((ImageView) convertView.findViewById(R.id.drag_grid_img)).setImageResource(item.getDrawsrcid());
		((TextView) convertView.findViewById(R.id.drag_grid_text)).setText(item.getText());
		// 被拿起的一项半透明显示
		convertView.setAlpha(position == dragPosition ? 0.4f : 1f);
		return convertView;
	}

	/** 拿起一项 */
	public void startDrag(int position) {
		dragPosition = position;
		notifyDataSetChanged();
	}

	/** 把拿起的一项移到to的位置 */
	public void exchange(int from, int to) {
		// Removing then inserting shifts the items between the two positions by one slot. Example:
		// [A,B,C,D] with from 0 and to 2 gives [B,C,A,D].
		mList.add(to, mList.remove(from));
		dragPosition = to;
		notifyDataSetChanged();
	}

	/** 放下，回传新顺序 */
	public void stopDrag() {
		dragPosition = -1;
		notifyDataSetChanged();
		// With no listener set, the new order stays in the list but nobody is notified.
		if (mInterface != null) {
			mInterface.refrushList(mList);
		}
	}
}
