/*
 * Builds a row for each early-warning item from the adapter's own copy of the activity's list,
 * showing the title and the formatted creation time. The copy is refreshed only by
 * forSafeNotifyDataSetChanged, so the row count and rows match the data the ListView last saw even
 * while the load thread edits the activity's list.
 */
package cn.com.ixvelor.yjxx;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.yjxx.data.Ssp_earlywarning;
import cn.com.ixvelor_suishoupai.R;

import java.util.ArrayList;
import java.util.List;

public class EarlyWarningAdapter extends BaseAdapter
{
	private EarlyWarningActivity activity;
	private LayoutInflater inflater;
	private List<Ssp_earlywarning> receiveInfoList = new ArrayList<Ssp_earlywarning>();
	public EarlyWarningAdapter(EarlyWarningActivity context)
	{
		activity = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Copies the activity's list and notifies in one step; callers run it on the main thread, from
	 * the activity's listeners and from EarlyWarningHandler.
	 */
	public void forSafeNotifyDataSetChanged()
	{
		receiveInfoList.clear();
		receiveInfoList.addAll(activity.receiveInfoList);
		notifyDataSetChanged();
	}

	
	@Override
	public int getCount()
	{
		return receiveInfoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// No item object is exposed; click handling reads the activity's list by position.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.news_item_view,null);
		TextView txtTitle = (TextView)view.findViewById(R.id.main_item_title);
		TextView txtTime = (TextView)view.findViewById(R.id.main_item_time);
		Ssp_earlywarning item = receiveInfoList.get(position);
		txtTitle.setText(item.getTitle());
		// The creation time goes through Gongju.getDateTimeByLong to become display text.
		txtTime.setText(Gongju.getDateTimeByLong(item.getCreatetime()));
		return view;
	}

}
