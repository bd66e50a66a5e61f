/*
 * Binds a list of string-keyed maps to list rows. Each row shows the map's "lefttext" and
 * "righttext" values, its "msgresult" value when one is present, and a delete icon. One shared
 * flag sets the delete icon's visibility for every row. The adapter holds the caller's list object
 * itself, so the caller changes that list and then calls notifyDataSetChanged to redraw. A change
 * made through setIsdel also shows only on the next redraw.
 */
package cn.com.ixvelor.wybl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvelor_suishoupai.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LsjlAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater lInflater;
    private ArrayList<HashMap<String, Object>> maplist;
    /**
     * One flag for every row at once: true shows each row's delete icon and false hides it.
     */
    private boolean isdel = false;

    public LsjlAdapter(Context mContext, ArrayList<HashMap<String, Object>> maplist) {
        this.mContext = mContext;
        this.maplist = maplist;
        this.lInflater = LayoutInflater.from(this.mContext);
    }

    public boolean isIsdel() {
        return isdel;
    }

    public void setIsdel(boolean isdel) {
        this.isdel = isdel;
    }

    @Override
    public int getCount() {

        return this.maplist.size();
    }

    @Override
    public Object getItem(int position) {

        return this.maplist.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so it changes when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHandler viewHandler = null;
        // A row is inflated only when no recycled view is passed in, and its child views are
        // cached in the tag so later calls skip findViewById.
        if (convertView == null) {
            viewHandler = new ViewHandler();
            convertView = this.lInflater.inflate(R.layout.lsjl_list_item, null);
            viewHandler.tView = (TextView) convertView.findViewById(R.id.lefttext);
            viewHandler.rTView = (TextView) convertView.findViewById(R.id.righttext);
            viewHandler.titletv=(TextView) convertView.findViewById(R.id.title);
            viewHandler.desctv=(TextView) convertView.findViewById(R.id.desc);
            viewHandler.delicon = (ImageView) convertView.findViewById(R.id.delicon);
            convertView.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) convertView.getTag();
        }
        // Every map must hold "lefttext" and "righttext", since toString is called on them
        // directly and a missing key throws NullPointerException.
        viewHandler.tView.setText((maplist.get(position).get("lefttext").toString()));
        viewHandler.rTView.setText((maplist.get(position).get("righttext").toString()));
        // A row without "msgresult" clears the text a recycled row may still show.
        if(null!=maplist.get(position).get("msgresult")){        	
        	viewHandler.desctv.setText(maplist.get(position).get("msgresult").toString());
        } else {
        	viewHandler.desctv.setText("");
        }
        // Both branches set visibility, because a recycled row keeps whatever state it had before.
        if (isdel) {
            viewHandler.delicon.setVisibility(View.VISIBLE);
        } else {
            viewHandler.delicon.setVisibility(View.GONE);
        }
        return convertView;

    }

    class ViewHandler {
        private TextView tView;
        private TextView rTView;
        private ImageView delicon;
        private TextView titletv;
        private TextView desctv;

    }

}
