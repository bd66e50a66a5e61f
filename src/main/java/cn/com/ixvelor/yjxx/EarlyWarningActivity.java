/*
 * Shows the early-warning list with pull-down refresh, a "load more" footer and a type-filter
 * popup. Every user action sets loadStateType, pageNum and, for the filter, newstypes and more,
 * then calls beginUpdateData, which runs the shared EarlyWarningRunnable on a new thread. The
 * runnable calls the web service, edits receiveInfoList and firstTime on that thread, and posts a
 * message to EarlyWarningHandler. The handler then copies the list into the adapter on the main
 * thread and resets the footer and header. These classes read and write the activity's fields
 * directly, so the fields are state shared between the background thread and the UI thread.
 */
package cn.com.ixvelor.yjxx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.view.GetPopWindow;
import cn.com.ixvelor.view.MoreInfoListAdapter;
import cn.com.ixvelor.yjxx.data.Ssp_earlywarning;
import cn.com.ixvelor.yjxx.detail.EarlyWarningDetailActivity;
import cn.com.ixvelor_suishoupai.R;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * 预警信息列表，支持下拉刷新、加载更多和按类型筛选。
 */
public class EarlyWarningActivity extends BaseActivity implements
		PullDownView.onPullDownViewUpdateListener {
	// 当前情况下的声明区（下拉刷新,上拉加载更多的变量的声明）
	private EarlyWarningActivity context = this;
	/**
	 * Keeps its own copy of receiveInfoList, so list changes appear on screen only after
	 * forSafeNotifyDataSetChanged.
	 */
	protected EarlyWarningAdapter adapter;

	/**
	 * Written by the load thread (cleared, prepended or appended); the UI reads it directly in the
	 * item click listener.
	 */
	protected List<Ssp_earlywarning> receiveInfoList = new ArrayList<Ssp_earlywarning>();

	// 数据类型
	protected int loadStateType;
	// 加载更多数目
	protected int loadmoreCount = 0;
	// 更新新记录数目
	protected int newUpdateCount = 0;
	// 当前的页
	protected int pageNum = 1;
	// 是否正在上拉刷新更多
	protected boolean isLoadingmore = false;

	// 加载的内容
	private EarlyWarningRunnable runnable = new EarlyWarningRunnable(this);
	/**
	 * Built during activity construction on the main thread, so the runnable's messages are
	 * handled on the main thread.
	 */
	protected EarlyWarningHandler handler = new EarlyWarningHandler(this);
	/**
	 * The most recently started load thread; beginUpdateData interrupts and replaces it.
	 */
	private Thread updateThread = null;

	// 当前显示的第一条记录时间值
	public String firstTime = "";

	// 上拉加载更多
	public RelativeLayout rlLoadMore;
	public TextView txtLoadMore;
	/**
	 * Footer row added below the list; its click and a click on its list position both start a
	 * load-more.
	 */
	public View footview;

	// 下拉刷新
	protected PullDownView pullDownView;
	protected ListView listView;

	private LinearLayout llBack;
	private ImageButton imbCancleFocus;
	private TextView txtTitle;

	// 类型筛选的控件
	private Button btn_type;
	/**
	 * Type-filter popup, 2/3 of the screen wide and tall, built in onCreate.
	 */
	PopupWindow moreListPopWin;
	private View moreContentView;
	int screenWidth;
	int screenHeight;
	/**
	 * Row positions 0 to 4 map to newstypes "0" to "4" in the popup's item listener.
	 */
	String[] txtInfos = { "全部", "紧急预警", "天气预报", "天气预警", "其他预警" };
	// 记录加载的类型
	public String newstypes;
	// 加载更多或则收缩的标记，
	public Boolean more = false;

	private View.OnClickListener footViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Set before the page-size check, so it stays true even when no request is sent; only
			// picking a type in the popup sets it back to false.
			more = true;
			// loadmoreCount is the size of the last non-empty page. Fewer than PAGE_COUNT (7)
			// means that page was the last. For example, a page of 5 gives the toast and sends no
			// request.
			if (loadmoreCount < Constants.PAGE_COUNT) {
				Toast.makeText(context, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
			} else {
				isLoadingmore = true;
				rlLoadMore.setVisibility(View.VISIBLE);
				txtLoadMore.setText(R.string.doing_update);
				// Redraws the list so the footer shows its loading text while the request runs.
				adapter.forSafeNotifyDataSetChanged();

				// LOAD_TYPE_LOAD_MORE means load more: append the next page.
				loadStateType = Constants.LOAD_TYPE_LOAD_MORE;
				// Incremented before the thread starts because the runnable reads pageNum; after
				// page 1 the next request asks for page 2.
				pageNum++;
				beginUpdateData();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView, and the titlebar layout is
		// installed with setFeatureInt after it.
		this.requestWindowFeature(getWindow().FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.news_view);
		getWindow().setFeatureInt(getWindow().FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		initUI();

		// Screen size in pixels, used to size the popup and to centre it under the button.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕宽度
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕高度

		moreContentView = LayoutInflater.from(this).inflate(
				R.layout.more_info_list_popwin_layout, null);
		ListView moreInfoList = (ListView) moreContentView
				.findViewById(R.id.moreInfoList);
		moreListPopWin = GetPopWindow.createPopWin(moreContentView,
				screenWidth * 2 / 3, screenHeight * 2 / 3);
		MoreInfoListAdapter moreInfoAdapter = new MoreInfoListAdapter(this,
				txtInfos);
		moreInfoList.setAdapter(moreInfoAdapter);
		moreInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// Positions 0 to 3 pick their own type; 4 and any other position fall to "4". Each
				// case also sets more to false so the next page replaces the list.
				if (position == 0) {
					more = false;
					newstypes = "0";
					btn_type.setText("全部");
				} else if (position == 1) {
					more = false;
					newstypes = "1";
					btn_type.setText("紧急预警");
				} else if (position == 2) {
					more = false;
					newstypes = "2";
					btn_type.setText("天气预报");
				} else if (position == 3) {
					more = false;
					newstypes = "3";
					btn_type.setText("天气预警");
				} else {
					more = false;
					newstypes = "4";
					btn_type.setText("其他预警");
				}
				// A type change restarts at page 1 as a LOAD_TYPE_LOAD_DEFAULT load with more false, so
				// the list is replaced.
				pageNum = 1;
				loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
				beginUpdateData();
				moreListPopWin.dismiss();

			}
		});

		// Assigned after the popup listener is created, but that listener only reads btn_type when
		// a row is clicked.
		btn_type = (Button) this.findViewById(R.id.btn_type);

		btn_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The x offset centres the popup on the button. For example, with a 720 px screen
				// and a 200 px button, 100 - 240 = -140, and the 480 px popup then spans -140 to
				// 340, so its centre is 100, the button's centre.
				moreListPopWin.showAsDropDown(btn_type, btn_type.getWidth() / 2
						- screenWidth / 3, 5);

			}
		});

		// Starts with all types. initUI has already set loadStateType to LOAD_TYPE_LOAD_DEFAULT.
		newstypes = "0";
		beginUpdateData();

	}

	/**
	 * Binds the title bar, header and list, shows the saved refresh time, adds the footer, sets
	 * the adapter, and sets the first load to LOAD_TYPE_LOAD_DEFAULT.
	 */
	private void initUI() {
		txtTitle = (TextView)findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbCancleFocus = (ImageButton) findViewById(R.id.set_title_saveButton);
		txtTitle.setText(R.string.yjxx_title);

		imbCancleFocus.setImageResource(R.drawable.cancle_focus);
		imbCancleFocus.setImageResource(R.drawable.cancle_focus);
		imbCancleFocus.setVisibility(View.GONE);

		llBack.setOnClickListener(btnBackClickListener);
		imbCancleFocus.setOnClickListener(btnCancleFocusClickListener);

		pullDownView = (PullDownView) findViewById(R.id.main_pullDownView);
		listView = (ListView) findViewById(R.id.main_listView);
		pullDownView.setUpdateHandle(context);

		// Last successful refresh time in milliseconds, saved by EarlyWarningHandler; 0 means none
		// has been saved, and then the current time is shown.
		long lDatetime = getSharedPreferences(
				"earlywarning_update_time", Context.MODE_PRIVATE)
				.getLong(EarlyWarningActivity.class.getName(), 0);// 获取上次数据更新时间
		Date lastUpdateDate;
		if (lDatetime == 0) {
			lastUpdateDate = new Date(System.currentTimeMillis());
		} else {
			lastUpdateDate = new Date(lDatetime);
		}

		footview = LayoutInflater.from(context).inflate(
				R.layout.item_loadmore_view, null);
		rlLoadMore = (RelativeLayout) footview
				.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
		txtLoadMore = (TextView) footview
				.findViewById(R.id.item_loadmore_textView);
		footview.setOnClickListener(footViewClickListener);
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		listView.addFooterView(footview);

		pullDownView.setUpdateDate(lastUpdateDate);
		adapter = new EarlyWarningAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewItemClickListener);
		pullDownView.setPulldownBeginLoading();
		loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
	}

	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener btnCancleFocusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示").setMessage("确定移除该功能模块吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							SharedPreferences sp = getSharedPreferences(
									"main_menu_is_show", Context.MODE_PRIVATE);
							// Hides the module by storing false under "main_menu_number:" plus the
							// third entry of MainAcitivity.text.
							sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[2],
											false).commit();
							finish();
						}
					}).setNegativeButton("取消", null).create().show();
		}

	};

	@Override
	public void onPullDownViewUpdate() {
		// LOAD_TYPE_UPDATE is a pull-down refresh: the runnable sends the saved refresh time, and new
		// items are put at the head.
		loadStateType = Constants.LOAD_TYPE_UPDATE;// 正在更新数据
		// A refresh sends page 1 with the current firstTime and newstypes unchanged, plus the
		// saved refresh time.
		pageNum = 1;
		beginUpdateData();
	}

	/**
	 * 启动一个线程
	 */
	private void beginUpdateData() {
		// The previous thread is interrupted and dropped before a new one starts. Every thread
		// runs the same runnable instance, so its result field is shared between them.
		if (updateThread != null) {
			Thread thread = updateThread;
			updateThread = null;
			thread.interrupt();
		}
		updateThread = new Thread(runnable);
		updateThread.start();

	}

	private ListView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The footer sits right after the items, so a position equal to the list size is the
			// footer row; the activity's list is used here, not the adapter's copy.
			if (position == receiveInfoList.size()) {
				// 加载更多
				if (loadmoreCount < Constants.PAGE_COUNT) {
					Toast.makeText(context, "已经加载完毕，没有更多数据",
							Toast.LENGTH_SHORT).show();
				} else {
					isLoadingmore = true;
					adapter.forSafeNotifyDataSetChanged();
					loadStateType = Constants.LOAD_TYPE_LOAD_MORE;
					pageNum++;
					beginUpdateData();
				}
			} else {
				Intent intent = new Intent(context,
						EarlyWarningDetailActivity.class);
				// The detail screen receives the item's id under the "id" extra.
				intent.putExtra("id", context.receiveInfoList.get(position)
						.getId());
				startActivity(intent);
			}
		}
	};

}
