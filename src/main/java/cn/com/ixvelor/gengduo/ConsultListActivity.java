/*
 * Shows the logged-in user's consultations and their replies as a paged list. onCreate reads the
 * phone number from the login preferences and starts the first page. runnable calls getConsultList
 * on a worker thread and posts the parsed page to handler. handler appends the page to consultList
 * on the UI thread and refreshes ConsultAdapter. A trailing load-more row, shown only while the
 * last page came back full, advances pageNum and starts the same runnable again, and isLoadingmore
 * keeps a second tap from starting another request meanwhile.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.gengduo.data.Ssp_Consult;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的咨询：用户的政务咨询及回复，分页加载
 */
@SuppressLint("HandlerLeak")
public class ConsultListActivity extends BaseActivity {
	/**
	 * Holds the activity itself so the anonymous runnable, handler and adapter can pass it to
	 * webservice, Toast and LayoutInflater.
	 */
	private ConsultListActivity context = this;
	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private ProgressBar progressBar;
	private ListView listView;
	private LayoutInflater inflater;
	private ConsultAdapter adapter;
	/**
	 * Grows by one page per successful load and is never cleared, so later pages land after
	 * earlier ones.
	 */
	private List<Ssp_Consult> consultList = new ArrayList<Ssp_Consult>();
	/**
	 * Phone number sent as the tel parameter; it is the empty string when the login preferences
	 * hold no calltel.
	 */
	private String tel = "";
	/**
	 * 1-based page index sent as _pageNum; only the load-more click changes it.
	 */
	private int pageNum = 1;
	/**
	 * Size of the most recent successful page; ConsultAdapter compares it with PAGE_COUNT_CONSULT
	 * to decide whether another page may exist.
	 */
	private int loadmoreCount = 0;
	/**
	 * True from a load-more tap until the next handler message; it switches the footer into its
	 * in-progress look and makes further taps return early.
	 */
	private boolean isLoadingmore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.consult_list_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		tel = getSharedPreferences("login_user_info", Context.MODE_PRIVATE)
				.getString("calltel", "");
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		txtTitle.setText(R.string.consult_title);
		imbMenu.setVisibility(View.GONE);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		inflater = LayoutInflater.from(context);
		listView = (ListView) findViewById(R.id.consult_listView);
		adapter = new ConsultAdapter();
		listView.setAdapter(adapter);
		beginLoadData();
	}

	/**
	 * Shows the title-bar spinner and starts a new worker for the page in pageNum; handler hides
	 * the spinner when the result arrives.
	 */
	private void beginLoadData() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(runnable).start();
	}

	/** 后台线程，获取一页咨询 **/
	private Runnable runnable = new Runnable() {
		public void run() {
			webservice ws = new webservice(context);
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			// Starts as a state other than 1001, so a failed call or an exception reaches handler
			// as a load error.
			data.putInt("load_state", 10103);
			try {
				if (ws.callFromwebOther("getConsultList", new String[] { "tel", "_pageNum", "_pageCount" },
						new String[] { tel, pageNum + "", Constants.PAGE_COUNT_CONSULT + "" })) {
					List<Ssp_Consult> page = new ArrayList<Ssp_Consult>();
					// The literal reply nodata means no rows and becomes an empty page instead of
					// being parsed.
					if (!ws.getXmlString().equals("nodata")) {
						page = new Gson().fromJson(ws.getXmlString(),
								new TypeToken<List<Ssp_Consult>>() {
								}.getType());
					}
					// msg.obj is set only on this success path, and handler reads it only when
					// load_state is 1001.
					msg.obj = page;
					data.putInt("load_state", 1001);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The message is sent on every path, including after an exception, so the spinner is
			// always hidden again.
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Runs on the UI thread, which makes it the only place where consultList changes and the list
	 * is redrawn.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			isLoadingmore = false;
			if (msg.getData().getInt("load_state") == 1001) {
				List<Ssp_Consult> page = (List<Ssp_Consult>) msg.obj;
				// Example: with a page size of 10, a full page of 10 keeps the load-more row,
				// while a page of 4 removes it.
				loadmoreCount = page.size();
				consultList.addAll(page);
				// The screen closes only when the whole list is still empty, so an empty later
				// page keeps the rows already shown.
				if (consultList.size() == 0) {
					Toast.makeText(context, "当前暂无咨询记录", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			} else {
				Toast.makeText(context, "数据加载错误!", Toast.LENGTH_LONG).show();
				// On a failed later page the rows already shown stay, and only the toast reports
				// the error.
				if (consultList.size() == 0) {
					finish();
					return;
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Redraws before starting the request so the footer row shows its progress state right away.
	 */
	private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (isLoadingmore) {
				return;
			}
			isLoadingmore = true;
			adapter.notifyDataSetChanged();
			pageNum++;
			beginLoadData();
		}
	};

	private class ConsultAdapter extends BaseAdapter {
		/** 最后一页满页时多显示一个"加载更多"项 */
		public int getCount() {
			// A page that is exactly full still shows the row; if the next page comes back empty,
			// loadmoreCount becomes 0 and the row goes away.
			return loadmoreCount < Constants.PAGE_COUNT_CONSULT ? consultList.size() : consultList.size() + 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi;
			// Position equal to the list size can only be the extra row that getCount adds.
			if (position == consultList.size()) {
				// Each row is inflated fresh and convertView is not used, so the two row layouts
				// are never handed to the wrong position.
				vi = inflater.inflate(R.layout.item_loadmore_view, null);
				RelativeLayout rlLoadMore = (RelativeLayout) vi
						.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
				TextView txtLoadMore = (TextView) vi.findViewById(R.id.item_loadmore_textView);
				rlLoadMore.setVisibility(isLoadingmore ? View.VISIBLE : View.GONE);
				txtLoadMore.setText(isLoadingmore ? R.string.doing_update : R.string.item_loadmore);
				vi.setOnClickListener(loadMoreClickListener);
			} else {
				vi = inflater.inflate(R.layout.consult_item_view, null);
				Ssp_Consult item = consultList.get(position);
				((TextView) vi.findViewById(R.id.consult_item_question)).setText("问：" + item.getQuestion());
				((TextView) vi.findViewById(R.id.consult_item_time)).setText(item.getCreatetime());
				// A null or empty reply shows the no-reply text instead of the answer prefix.
				String reply = item.getReply();
				((TextView) vi.findViewById(R.id.consult_item_reply)).setText(
						reply == null || reply.equals("") ? "暂无回复" : "答：" + reply);
			}
			return vi;
		}
	}
}
