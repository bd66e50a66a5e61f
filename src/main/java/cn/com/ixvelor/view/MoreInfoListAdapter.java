/*
 * List adapter that shows each string of the given array as one text row of the platform's
 * single-line list layout.
 */
package cn.com.ixvelor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * @Description:弹出菜单的文字列表
 */
public class MoreInfoListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] txtInfos;

	public MoreInfoListAdapter(Context context, String[] txtInfos) {
		inflater = LayoutInflater.from(context);
		this.txtInfos = txtInfos;
	}

	@Override
	public int getCount() {
		// A null array throws here, so the caller must pass an array, which may be empty.
		return txtInfos.length;
	}

	@Override
	public Object getItem(int position) {
		return txtInfos[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are stable only while the array is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; the TextView cast that follows holds only because
		// simple_list_item_1's root is a TextView.
		if (convertView == null) {
			// Passing parent gives the row correct layout params, and false leaves attaching to
			// the ListView.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}
		((TextView) convertView).setText(txtInfos[position]);
		return convertView;
	}

}
