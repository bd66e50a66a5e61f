/*
 * Binds a caller-owned list of cloud POI entries to list rows, each showing a title, an address
 * and a hotline read from the entry's extras map under the "C_HOTLINE" key. The adapter keeps the
 * caller's list reference, so the caller changes that list and then calls notifyDataSetChanged to
 * refresh the rows.
 */
package cn.com.ixvelor.jgfb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor_suishoupai.R;

import com.baidu.mapapi.cloud.CloudPoiInfo;

import java.util.List;

public class JgfbAdapter extends BaseAdapter {

	private List<CloudPoiInfo> cPoiInfos;
	private Context mContext;

	/**
	 * Caches the three row TextViews in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHandler {
		TextView nametv;
		TextView addresstv;
		TextView phonetv;
	}

	public JgfbAdapter(Context context, List<CloudPoiInfo> poiInfos) {
		this.mContext = context;
		this.cPoiInfos = poiInfos;
	}

	@Override
	public int getCount() {
		return cPoiInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return cPoiInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CloudPoiInfo cPoiInfo = cPoiInfos.get(position);
		View view = convertView;
		ViewHandler viewHandler;
		if (convertView == null) {
			viewHandler = new ViewHandler();
			view = LayoutInflater.from(mContext).inflate(R.layout.lookforjg_item, null);
			viewHandler.nametv = (TextView) view.findViewById(R.id.textcache);
			viewHandler.addresstv = (TextView) view.findViewById(R.id.textaddress);
			viewHandler.phonetv = (TextView) view.findViewById(R.id.textnum);
			view.setTag(viewHandler);
		} else {
			viewHandler = (ViewHandler) view.getTag();
		}
		viewHandler.nametv.setText(cPoiInfo.title);
		viewHandler.addresstv.setText(cPoiInfo.address);
		// Every entry needs a non-null "C_HOTLINE" value in extras; a missing key makes toString
		// throw a NullPointerException while the row is drawn.
		viewHandler.phonetv.setText(cPoiInfo.extras.get("C_HOTLINE").toString());
		return view;
	}
}
