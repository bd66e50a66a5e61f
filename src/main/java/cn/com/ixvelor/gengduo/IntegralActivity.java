/*
 * Shows the signed-in user's points records as a list that grows one page at a time. onCreate
 * reads the phone number from the "login_user_info" preferences and builds the title bar and list.
 * It then starts a background thread that asks the web service for page pageNum, appends the
 * parsed records to receiveInfoList and posts a load state to the UI-thread handler. The handler
 * copies the whole accumulated list into the adapter, or closes the screen when nothing was loaded
 * or a call failed. Tapping the adapter's footer row raises pageNum and runs the same thread
 * again, so pages are added in order.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.bean.ReportUserIntegarl;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 积分
 */
public class IntegralActivity extends BaseActivity {

	private Reportuser loginUser;

	private SharedPreferences sp;

	private ProgressBar progressBar;

	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private IntegralAdapter adapter;

	/**
	 * Held as a field so the anonymous listeners, runnable and handler can reach the activity as a
	 * Context.
	 */
	private IntegralActivity context = this;

	/**
	 * All pages loaded so far, in arrival order. The worker thread appends to it, and the adapter
	 * only sees it through the copy made in forSafeNotifyDataSetChanged on the UI thread.
	 */
	private List<ReportUserIntegarl> receiveInfoList = new ArrayList<ReportUserIntegarl>();
	private LayoutInflater inflater;
	private String firstTime = "";
	private ListView listView;

	/**
	 * One-based page number sent to the web service. Only a footer tap raises it, just before the
	 * next load.
	 */
	private int pageNum = 1;
	/**
	 * Row count of the most recent page. Fewer than PAGE_COUNT_INTEGRAL rows means there is no
	 * further page.
	 */
	private int loadmoreCount = 0;

	/**
	 * True from a footer tap until the handler gets a successful load. It decides whether the
	 * footer row shows its progress state.
	 */
	private boolean isLoadingmore = false;
	private String tel = "";
	private int page = 1;
	private int count = 10;

	/** 定义一个匿名类 创建一个回退的按钮 **/
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();

			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};

	/**
	 * 查看
	 **/
	private View.OnClickListener btnShowClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The title bar's right button opens the points exchange description screen.
			Intent integralex = new Intent(IntegralActivity.this,
					IntegralExchangActivity.class);
			startActivity(integralex);

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义标题
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// requestWindowFeature, on the line above, has to run before setContentView, and
		// setFeatureInt can only install the title layout after it.
		setContentView(R.layout.integral_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		sp = getSharedPreferences("login_user_info", Context.MODE_PRIVATE);

		// An empty string is used when no number is stored. This number is the user key in the
		// points query.
		tel = sp.getString("calltel", "");

		// initUI has to run first because beginLoadData shows progressBar, which initUI looks up.
		initUI();

		// 加载数据
		beginLoadData();

	}

	/**
	 * 所有UI初始化
	 */
	private void initUI() {
		// 工具栏
		txtTitle = (TextView) findViewById(R.id.set_titleTextView); // 页面标题
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar); // 返回icon
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);

		txtTitle.setText(R.string.setting_integral_title);
		llBack.setOnClickListener(btnBackClickListener);// 创建左上角，返回按钮
		imbMenu.setVisibility(View.VISIBLE);
		imbMenu.setOnClickListener(btnShowClickListener);// 创建右上角，查看按钮

		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		// 设置listView的adapter
		listView = (ListView) findViewById(R.id.main_listView);
		adapter = new IntegralAdapter();
		listView.setAdapter(adapter);

		inflater = LayoutInflater.from(context);
		// 获取当前登录的用户信息
		loginUser = ((SspApplication) getApplicationContext()).getLoginUser();

	}

	/**
	 * Shows the title progress bar, then drops and interrupts any earlier worker thread before
	 * starting a new one that loads page pageNum.
	 */
	private void beginLoadData() {
		// 设置标题栏Progressbar为可见
		progressBar.setVisibility(View.VISIBLE);
		// 启动列表线程，进行列表检索
		if (localThread != null) {
			Thread tmpThread = localThread;
			localThread = null;
			tmpThread.interrupt();
		}
		localThread = new Thread(runnable);
		localThread.start();
	}

	/**
	 * Set by the worker thread and copied into the message bundle. The handler reads the bundle,
	 * not this field.
	 */
	private int loadState;
	private Thread localThread;

	/** 后台线程，分页获取积分记录 **/
	private Runnable runnable = new Runnable() {
		public void run() {
			webservice ws = new webservice(context);
			try {
				// Queries operation "06" for the user's phone number, asking for
				// PAGE_COUNT_INTEGRAL rows of page pageNum.
				boolean sucessFlag = ws.callFromwebIntegarl("queryUserIntegarl",
						"06", tel, Constants.PAGE_COUNT_INTEGRAL, pageNum);
				if (sucessFlag) {
					String xmlReturnMessage = ws.getXmlString();
					ReturnMessage rmMessage = XmlUtil
							.convertXmlToReturnMessage(xmlReturnMessage);

					List<ReportUserIntegarl> receiveInfoReturnedList = (List<ReportUserIntegarl>) rmMessage
							.getResultBody();
					// A missing result body counts as an empty page, so loadmoreCount becomes 0
					// and a later footer tap reports that there is no more data.
					if (receiveInfoReturnedList == null) {
						receiveInfoReturnedList = new ArrayList<ReportUserIntegarl>();
					}

					loadmoreCount = receiveInfoReturnedList.size();

					loadState = Constants.LOAD_STATE_SUCCESS;

					// The rows are appended before the message is posted, so the handler's copy
					// already includes this page.
					receiveInfoList.addAll(receiveInfoReturnedList);

				} else {
					loadState = Constants.LOAD_STATE_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadState = Constants.LOAD_STATE_ERROR;
			}

			// The outcome goes back through the handler so that the UI work runs on the main
			// thread.
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("load_state", loadState);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/** 定义匿名类实现对线程的业务处理 **/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 进度条结速
			progressBar.setVisibility(View.GONE);

			// 获取从线程中的传来的状态值
			int state = msg.getData().getInt("load_state");
			switch (state) {
			// 服务器连接，获取数据成功方式
			case Constants.LOAD_STATE_SUCCESS:
				isLoadingmore = false;
				// An empty list here means the very first page came back with no rows, so the
				// screen is closed instead of showing an empty list.
				if (receiveInfoList == null || receiveInfoList.size() == 0) {
					Toast.makeText(context, "当前暂无积分记录", Toast.LENGTH_LONG)
							.show();
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				} else {
					adapter.forSafeNotifyDataSetChanged();
					// Reports only the size of the page just loaded, not the running total.
					String toastStr = "加载了" + loadmoreCount + "条积分记录";
					Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
				}

				break;
			// 服务器连接失败
			case Constants.LOAD_STATE_ERROR:
				// An error on any page closes the whole screen, including after earlier pages were
				// shown.
				Toast
						.makeText(context, "数据加载错误!", Toast.LENGTH_LONG)
						.show();
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;

			}
		}
	};

	private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The footer appears whenever at least a full page is held, so it can still be tapped
			// after the last page. For example, with a page size of 20, loading 20 rows and then 5
			// gives 25 rows and a footer, and a tap then reports that everything is loaded.
			if (loadmoreCount < Constants.PAGE_COUNT_INTEGRAL) {
				Toast.makeText(context, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT)
						.show();
			} else if (!isLoadingmore) {
				// A tap while a page is still loading is ignored, so each page is fetched once.
				// Set before the refresh so the footer row shows its progress state while the next
				// page loads.
				isLoadingmore = true;
				adapter.forSafeNotifyDataSetChanged();
				pageNum++;
				// 加载下一页
				beginLoadData();
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private class IntegralAdapter extends BaseAdapter {

		/**
		 * The adapter's own copy of the rows. Counts and views come only from this copy, so
		 * appends by the worker thread are not seen until forSafeNotifyDataSetChanged runs on the
		 * UI thread.
		 */
		private List<ReportUserIntegarl> allData = new ArrayList<ReportUserIntegarl>();

		public void forSafeNotifyDataSetChanged() {
			allData.clear();
			allData.addAll(receiveInfoList);
			notifyDataSetChanged();
		}

		/**
		 * With PAGE_COUNT_INTEGRAL (20) or more rows one footer row is added. For example, 40 rows
		 * give a count of 41, while 7 rows give 7.
		 */
		public int getCount() {
			// 满一页时多显示一个"加载更多"项
			return (allData.size() < Constants.PAGE_COUNT_INTEGRAL ? allData.size() : allData.size() + 1);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = null;
			// Only the footer position equals allData.size(), and that position exists only when
			// getCount added the extra row.
			if (allData.size() == position) {
				// load more 项
				vi = inflater.inflate(R.layout.item_loadmore_view, null);
				RelativeLayout rlLoadMore = (RelativeLayout) vi
						.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
				TextView txtLoadMore = (TextView) vi
						.findViewById(R.id.item_loadmore_textView);
				if (!isLoadingmore) {
					rlLoadMore.setVisibility(View.GONE);
					txtLoadMore.setText(R.string.item_loadmore);

				} else {
					rlLoadMore.setVisibility(View.VISIBLE);
					txtLoadMore.setText(R.string.doing_update);
				}
				// Each footer row gets the same listener, which decides between "no more" and
				// loading the next page.
				vi.setOnClickListener(loadMoreClickListener);
			} else {
				// 正常项显示
				vi = inflater.inflate(R.layout.integral_item_view, null);

				TextView txtType = (TextView) vi
						.findViewById(R.id.integral_item_type);
				TextView txtScore = (TextView) vi
						.findViewById(R.id.integral_item_score);
				TextView txtCreatetime = (TextView) vi
						.findViewById(R.id.integral_item_createtime);

				TextView txtReason = (TextView) vi
						.findViewById(R.id.integral_item_reason);

				LinearLayout reLinearLayout = (LinearLayout) vi
						.findViewById(R.id.scorereason);

				ReportUserIntegarl item = allData.get(position);

				txtType.setText(item.getReasonDesc());

				// 积分描述
				reLinearLayout.setVisibility(View.VISIBLE);
				txtReason.setText("赠送说明:" + item.getContent());

				txtScore.setText(item.getScore() + "");
				// createTime is a long and Gongju.longtoString turns it into display text.
				txtCreatetime.setText(Gongju.longtoString(item.getCreateTime()));

			}

			return vi;
		}
	}

	/**
	 * Back finishes with the same slide animation as the title bar back button and consumes the
	 * key. All other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();

			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

			isReturn = true;

		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}
}
