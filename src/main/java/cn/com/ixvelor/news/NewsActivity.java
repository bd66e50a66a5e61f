/*
 * Shows a paged news list for the type passed in the intent, with pull-to-refresh and a load-more
 * footer. Every load runs runnable on a worker thread that calls getNewsList and merges the page
 * into newsList according to loadStateType. handler then shows a toast and stores the refresh
 * time. It also copies newsList into shownList for NewsAdapter. The first load and pull-down
 * refreshes both end through didActionFinished, while load-more only moves pageNum. Tapping a row
 * opens a dialog with the item's title and content.
 */
package cn.com.ixvelor.news;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.news.data.Ssp_News;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新闻列表（便民公告bmgg / 城管动态cgdt），下拉刷新、加载更多，与预警信息共用布局
 */
@SuppressLint("HandlerLeak")
public class NewsActivity extends BaseActivity implements
		PullDownView.onPullDownViewUpdateListener {
	private NewsActivity context = this;
	// 工作线程写入此列表，适配器显示其副本
	private List<Ssp_News> newsList = new ArrayList<Ssp_News>();
	private List<Ssp_News> shownList = new ArrayList<Ssp_News>();
	/**
	 * News category sent as newstype and used as the key of the stored refresh time; cgdt selects
	 * one title, any other value the other.
	 */
	private String type;
	/**
	 * Read by runnable when it starts, to choose the page and the merge rule; each caller sets it
	 * before beginUpdateData.
	 */
	private int loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
	/**
	 * Page requested by load-more; the default load and refreshes always request page 1.
	 */
	private int pageNum = 1;
	/**
	 * Size of the last page merged by a default or load-more load; below PAGE_COUNT the footer
	 * refuses to load more.
	 */
	private int loadmoreCount = 0;
	/**
	 * Number of items a refresh added at the top, used only for the refresh toast.
	 */
	private int newCount = 0;
	/**
	 * Last worker started; beginUpdateData interrupts it before starting the next one.
	 */
	private Thread updateThread;

	private PullDownView pullDownView;
	private ListView listView;
	private RelativeLayout rlLoadMore;
	private TextView txtLoadMore;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.news_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		type = getIntent().getStringExtra("type");
		((TextView) findViewById(R.id.set_titleTextView))
				.setText("cgdt".equals(type) ? R.string.news_title_cgdt : R.string.news_title_bmgg);
		((ImageButton) findViewById(R.id.set_title_saveButton)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.lefttitlebar)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_type).setVisibility(View.GONE);

		pullDownView = (PullDownView) findViewById(R.id.main_pullDownView);
		listView = (ListView) findViewById(R.id.main_listView);
		pullDownView.setUpdateHandle(this);
		// With no stored time for this type, the current time is shown.
		long lastTime = getSharedPreferences(Constants.NEWS_UPDATE_TIME,
				Context.MODE_PRIVATE).getLong(type, System.currentTimeMillis());
		pullDownView.setUpdateDate(new Date(lastTime));

		View footview = LayoutInflater.from(this).inflate(R.layout.item_loadmore_view, null);
		rlLoadMore = (RelativeLayout) footview.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
		txtLoadMore = (TextView) footview.findViewById(R.id.item_loadmore_textView);
		footview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with a page size of 20, a last page of 7 means the end was reached, so
				// no request is made.
				if (loadmoreCount < Constants.PAGE_COUNT) {
					Toast.makeText(context, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
				} else {
					rlLoadMore.setVisibility(View.VISIBLE);
					txtLoadMore.setText(R.string.doing_update);
					loadStateType = Constants.LOAD_TYPE_LOAD_MORE;
					pageNum++;
					beginUpdateData();
				}
			}
		});
		listView.addFooterView(footview);
		adapter = new NewsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions at or past the end of shownList belong to the footer, which has its
				// own click handler.
				if (position < shownList.size()) {
					Ssp_News news = shownList.get(position);
					new AlertDialog.Builder(context).setTitle(news.getTitle())
							.setMessage(news.getContent())
							.setPositiveButton("关闭", null).create().show();
				}
			}
		});
		// The first load shows the loading header, so its end goes through didActionFinished just
		// like a refresh.
		pullDownView.setPulldownBeginLoading();
		beginUpdateData();
	}

	@Override
	public void onPullDownViewUpdate() {
		loadStateType = Constants.LOAD_TYPE_UPDATE;
		beginUpdateData();
	}

	private void beginUpdateData() {
		if (updateThread != null) {
			updateThread.interrupt();
		}
		updateThread = new Thread(runnable);
		updateThread.start();
	}

	/**
	 * 把列表中尚未显示的新闻插入到index处，返回插入条数
	 */
	private int addNew(List<Ssp_News> list, int index) {
		// Items whose id is already in newsList are skipped, and the rest are inserted in their
		// order from index on. Example: newsList [3,2], list [5,4,3] and index 0 give [5,4,3,2]
		// and return 2.
		int count = 0;
		for (Ssp_News news : list) {
			boolean had = false;
			for (Ssp_News old : newsList) {
				// Because newsList grows during the loop, an id repeated inside the same page is
				// inserted only once.
				had = had || old.getId().equals(news.getId());
			}
			if (!had) {
				newsList.add(index + count++, news);
			}
		}
		return count;
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Copied once so a later change to loadStateType cannot alter this run halfway
			// through.
			int loadType = loadStateType;
			int page = loadType == Constants.LOAD_TYPE_LOAD_MORE ? pageNum : 1;
			int state = Constants.LOAD_STATE_ERROR;
			try {
				webservice client = new webservice(context);
				if (client.callFromwebOther("getNewsList",
						new String[] { "newstype", "_pageNum", "_pageCount" },
						new String[] { type, page + "", Constants.PAGE_COUNT + "" })) {
					List<Ssp_News> list = new ArrayList<Ssp_News>();
					if (!"nodata".equals(client.getXmlString())) {
						list = new Gson().fromJson(client.getXmlString(),
								new TypeToken<List<Ssp_News>>() {}.getType());
					}
					// A refresh puts unseen items on top and leaves loadmoreCount and pageNum
					// unchanged.
					if (loadType == Constants.LOAD_TYPE_UPDATE) {
						newCount = addNew(list, 0);
						state = Constants.LOAD_STATE_UPDATE_OK;
					} else if (list.size() == 0) {
						// An empty default load empties the list; an empty load-more keeps it, and
						// handler steps pageNum back.
						if (loadType == Constants.LOAD_TYPE_LOAD_DEFAULT) newsList.clear();
						state = Constants.LOAD_STATE_NO_MORE;
					} else {
						// A default load replaces the list, and addNew then appends the page to
						// the now empty list.
						if (loadType == Constants.LOAD_TYPE_LOAD_DEFAULT) newsList.clear();
						addNew(list, newsList.size());
						loadmoreCount = list.size();
						state = Constants.LOAD_STATE_SUCCESS;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// arg1 carries the load type, so handler knows whether to store the time and close the
			// header.
			Message msg = handler.obtainMessage(state, loadType, 0);
			handler.sendMessage(msg);
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			rlLoadMore.setVisibility(View.GONE);
			txtLoadMore.setText(R.string.item_loadmore);
			if (msg.what == Constants.LOAD_STATE_SUCCESS) {
				Toast.makeText(context, "加载了" + loadmoreCount + "条记录", Toast.LENGTH_SHORT).show();
			} else if (msg.what == Constants.LOAD_STATE_UPDATE_OK) {
				Toast.makeText(context, "更新了" + newCount + "条记录", Toast.LENGTH_SHORT).show();
			} else if (msg.what == Constants.LOAD_STATE_NO_MORE) {
				Toast.makeText(context, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "数据加载错误", Toast.LENGTH_SHORT).show();
			}
			// Default and refresh loads store the time and close the header even when they fail; a
			// load-more that found nothing undoes its pageNum step so the next tap asks for the
			// same page again.
			if (msg.arg1 != Constants.LOAD_TYPE_LOAD_MORE) {
				long now = System.currentTimeMillis();
				getSharedPreferences(Constants.NEWS_UPDATE_TIME, Context.MODE_PRIVATE)
						.edit().putLong(type, now).commit();
				pullDownView.didActionFinished(new Date(now));
			} else if (msg.what == Constants.LOAD_STATE_NO_MORE) {
				pageNum--;
			}
			// The adapter only reads shownList, which changes here on the UI thread right before
			// the redraw.
			shownList.clear();
			shownList.addAll(newsList);
			adapter.notifyDataSetChanged();
		}
	};

	private class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shownList.size();
		}

		@Override
		public Object getItem(int position) {
			return shownList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused, so title and time are set again for every position.
				convertView = LayoutInflater.from(context).inflate(R.layout.news_item_view, null);
			}
			Ssp_News news = shownList.get(position);
			((TextView) convertView.findViewById(R.id.main_item_title)).setText(news.getTitle());
			((TextView) convertView.findViewById(R.id.main_item_time)).setText(news.getCreatetime());
			return convertView;
		}
	}

}
