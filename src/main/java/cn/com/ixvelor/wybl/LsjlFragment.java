/*
 * Shows a paged history of submitted reports. On start it fills the row list with sent top-level
 * records from the local table, shows a progress dialog and starts a background thread. That
 * thread asks a web service for one page of records for the stored phone number and posts the
 * outcome to a main-thread handler. The handler replaces the rows for page 1, appends them for
 * later pages, and redraws. Tapping the footer requests the next page and a long press toggles
 * delete mode. A tap on a row either deletes the local record and reloads, or opens a detail
 * screen.
 */
package cn.com.ixvelor.wybl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.bean.MsgSource;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LsjlFragment extends Fragment {
	private LsjlAdapter lAdapter;
	private ListView listView;
	private DbAdapter dbAdapter;
	private SharedPreferences sp;
	/**
	 * This is the same list object the adapter holds, so changing it and then calling
	 * notifyDataSetChanged updates the screen.
	 */
	private ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
	private boolean isdel = false;
	private boolean isrun = false;
	private String calltel = "";
	private ProgressDialog ps;
	/**
	 * These codes travel under the "state" key; a message without that key reads as 0, matches no
	 * case, and only closes the dialog.
	 */
	private static final int REFURUSHLIST = 1;
	private static final int REFURUSHLISTNULL = 2;
	/**
	 * Size of the last page received; the background thread sets it and the footer click reads it.
	 */
	int loadmoreCount = 0;
	/**
	 * Pages are numbered from 1. initListView resets the number to 1, and the footer raises it
	 * before each request.
	 */
	int pageNum = 1;
	public View footview;
	RelativeLayout rlLoadMore;
	TextView txtLoadMore;

	private View.OnClickListener footViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// A page holds PAGE_COUNT (7) items, the page size sent in GetEventStateTh. A shorter
			// last page means no more pages: a page of 5 shows this toast, and a page of 7 allows
			// one more request.
			if (loadmoreCount < Constants.PAGE_COUNT) {
				Toast.makeText(getActivity(), "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
			} else {
				rlLoadMore.setVisibility(View.VISIBLE);
				txtLoadMore.setText(R.string.doing_update);
				// For example, the first footer tap after a full first page sets pageNum to 2, and
				// the handler then appends that page instead of clearing the list.
				pageNum = pageNum + 1;
				
				GetEventStateTh th=new GetEventStateTh();
				th.start();

				lAdapter.notifyDataSetChanged();
			}
		}
	};
	private AdapterView.OnItemClickListener listitemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// In delete mode a tap removes the local record by id and rebuilds the whole list from
			// page 1.
			if (isdel) {
				String id = listitem.get(position).get("id").toString();
				if (id != null) {
					WyblData wData = new WyblData(dbAdapter);
					wData.delData(id);
					initListView();
				}
			} else {

				HashMap<String, Object> map = listitem.get(position);
				String id = map.get("id").toString();
				String eventstate = map.get("righttext").toString();
				Bundle bl = new Bundle();
				bl.putString("id", id);
				bl.putString("state", eventstate);
				// Concatenating with "" turns a row that has no result, such as one built from the
				// local table, into the text "null" rather than throwing.
				bl.putString("msgresult",map.get("msgresult")+"");

				Intent it = new Intent(getActivity(), LsjlInfoActivity.class);
				it.putExtra("bundle", bl);
				startActivityForResult(it, 0);
			}
		}
	};
	private AdapterView.OnItemLongClickListener itemlonglistener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Each long press flips delete mode for all rows, and returning true consumes the
			// press.
			if (isdel) {
				isdel = false;
			} else {
				isdel = true;
			}
			lAdapter.setIsdel(isdel);
			lAdapter.notifyDataSetChanged();
			return true;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.lsjlf, container, false);
		listView = (ListView) parentView.findViewById(R.id.lslist);

		lAdapter = new LsjlAdapter(getActivity(), listitem);
		dbAdapter = new DbAdapter(getActivity());
		// Opened here and closed in onDestroyView, so queries work between those two calls.
		dbAdapter.open();
		sp = getActivity().getSharedPreferences("login_user_info",
				Context.MODE_PRIVATE);
		
		// 初始化加载更多按钮
		footview = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_loadmore_view, null);
		rlLoadMore = (RelativeLayout) footview
				.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
		txtLoadMore = (TextView) footview
				.findViewById(R.id.item_loadmore_textView);

		footview.setOnClickListener(footViewClickListener);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footview);

		// The stored phone number is read once per view creation and sent as the user id in every
		// page request.
		this.calltel = sp.getString("calltel", "");
		listView.setAdapter(lAdapter);
		listView.setOnItemClickListener(listitemlistener);
		listView.setOnItemLongClickListener(itemlonglistener);

		ps = new ProgressDialog(getActivity());
		ps.setMessage("数据加载中，请稍候");
		ps.setCanceledOnTouchOutside(false);
		return parentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the fragment starts, so the list is rebuilt from page 1 every time.
		initListView();
	}

	@Override
	public void onStop() {
		isrun = false;
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dbAdapter.close();
	}

	/**
	 * 初始化列表
	 */
	public void initListView() {
		
		listitem.clear();
		pageNum = 1;
		String statelist = "";
		// Selects top-level records (empty parentid) whose sendstate is '1', newest first.
		Cursor cr = dbAdapter.getSomedata("select * from t_blinfo t where t.parentid = '' and t.sendstate = '1' order by t.createdate desc");
		if (cr != null) {
			while (!cr.isAfterLast()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lefttext", Gongju.longtoString(cr.getString(cr.getColumnIndex("createdate"))));
				map.put("id", cr.getString(cr.getColumnIndex("id")));
				map.put("msgsrcid", cr.getString(cr.getColumnIndex("msgsrcid")));
				map.put("righttext", "");
				map.put("fqtype", "");
				map.put("fqreason", "");
				String pic = cr.getString(cr.getColumnIndex("picpath"));
				if (pic.contains(".jpg")) {
					String[] picay = pic.split(";");
					int i = 0;
					for (String s : picay) {
						i++;
					}
				}
				String title = cr.getString(cr.getColumnIndex("eventtype"));
				// A missing or empty event type is replaced by a fixed default label.
				if (title == null||title.equals("")) {
					title = "其他";
				}
				String desc = cr.getString(cr.getColumnIndex("desc"));
				if (desc == null) {
					desc="";
				}
				map.put("title", title);
				map.put("desc", desc);
				listitem.add(map);
				String srcid = cr.getString(cr.getColumnIndex("msgsrcid"));
				if (!srcid.equals("") && srcid.length() >= 32) {
					statelist = statelist + srcid + ";";
				}
				cr.moveToNext();
			}
			cr.close();
		}
		// Local rows show only until the server answers; a page-1 answer that has a list clears
		// them.
		isrun = true;
		frushEventState();
	}

	/**
	 * 查询申请信息，并更新列表
	 */
	private void frushEventState() {
	
		// The dialog is shown on the calling thread before the worker starts, and thhandler closes
		// it on any message.
		ps.show();

		GetEventStateTh th=new GetEventStateTh();
		th.start();

	}
	
	/**
	 * Requests one page of PAGE_COUNT records for the stored phone number and posts the outcome to
	 * thhandler; on a failed call, another result code or an error it posts an empty message, so
	 * the progress dialog still closes.
	 */
	class GetEventStateTh extends Thread implements Runnable{

		@Override
		public void run() {
			webservice webservice = new webservice(
					SspApplication.getInstance());
			// The arguments are the method name, a fixed code, the phone number, the page size and
			// the current page number.
			boolean resultxml = webservice.callFromwebWybl("queryMsgByUserId",
					"06", calltel, Constants.PAGE_COUNT, pageNum);
			if (resultxml) {
				String xml = webservice.getXmlString();
				ReturnMessage message = XmlUtil.convertXmlToReturnMessage(xml);
				try {
					if (message.getResultCode().equalsIgnoreCase("1")) {
						List<MsgSource> list = message.getResultBody();
						if (list != null) {
							// Set before posting, so the next footer tap uses this page's size; an
							// empty page gives 0 and ends paging.
							loadmoreCount = list.size();
							Message msg = thhandler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("state", REFURUSHLIST);
							// The list is copied into an ArrayList so that it can go into the
							// Bundle as a Serializable.
							b.putSerializable("statelist", new ArrayList<MsgSource>(list));
							msg.setData(b);
							thhandler.sendMessage(msg);
						} else {
							Message msg = thhandler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("state", REFURUSHLISTNULL);
							msg.setData(b);
							thhandler.sendMessage(msg);
						}
					} else {
						// A result code other than "1" sends a message without a state, which only
						// closes the dialog.
						thhandler.sendEmptyMessage(0);
					}

					// This sleep only delays the end of the thread. Any exception here, such as a
					// null message or result code, is logged and closes the dialog.
					Thread.sleep(10 * 1000);
				} catch (Exception e) {
					Log.i("fetchTaskListBypatrol1", webservice.toString());
					thhandler.sendEmptyMessage(0);
				}
			} else {
				thhandler.sendEmptyMessage(0);
			}
		}
		
	}

	/**
	 * A Handler built without a Looper argument runs on the thread that creates it, so its list
	 * and view updates happen there.
	 */
	private final Handler thhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog closes for every message, including the empty ones sent on failure.
			if (ps.isShowing()) {
				ps.cancel();
			}
			int state = msg.getData().getInt("state");
			switch (state) {
			case REFURUSHLIST:
				ArrayList<MsgSource> list = (ArrayList<MsgSource>) msg.getData()
						.getSerializable("statelist");
				if (list != null) {
					// Page 1 replaces everything, including the rows loaded from the local table,
					// while later pages append.
					if (pageNum == 1) {
						listitem.clear();
					}

					for (MsgSource eventState : list) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// States "0", "1" and "2" map to pending, in progress and handled; any
						// other value, including null, is shown as voided.
						if ("0".equals(eventState.getState())) {
							map.put("righttext", "待处理");
						} else if ("1".equals(eventState.getState())) {
							map.put("righttext", "处理中");
						} else if ("2".equals(eventState.getState())) {
							map.put("righttext", "已处理");
						} else {
							map.put("righttext", "已作废");
						}
						map.put("lefttext", Gongju.longtoString(eventState.getCreateTime()));
						map.put("msgresult", eventState.getContent());
						
						map.put("id", eventState.getId());

						listitem.add(map);
					}
				}
				// Hides the loading indicator and restores the footer text after any page result.
				rlLoadMore.setVisibility(View.GONE);
				txtLoadMore.setText("更多...");
				lAdapter.notifyDataSetChanged();
				break;
			// An empty body changes nothing on screen and leaves loadmoreCount at its previous
			// value.
			case REFURUSHLISTNULL:

				break;
			}
		}
	};
}
