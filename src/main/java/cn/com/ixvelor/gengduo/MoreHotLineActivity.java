/*
 * Shows a list of work hotlines fetched from a web service, lets the user call one after a
 * confirmation dialog, and marks at most one row as the followed hotline, whose number is kept in
 * the "login_user_info" preferences under "hotline". onCreate builds the views, then starts a
 * worker thread running getData, which calls the "getWorkHotline" service, fills gridData and
 * posts a state code to mhHandler. On success the handler attaches MenuListAdapter on the main
 * thread. Each row's follow button flips that item's flag and calls showornotFocus, which rewrites
 * the preference and refreshes the list. gridData is filled on the worker before the success
 * message is sent.
 */
package cn.com.ixvelor.gengduo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.gengduo.data.HotLineGridInfo;
import cn.com.ixvelor.gengduo.data.Ssp_Workhotline;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MoreHotLineActivity extends BaseActivity {
	private MoreHotLineActivity context = this;
	private TextView txtTitle;
	private ListView listView;
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private ProgressBar progressBar;
	private Thread localThread;
	private LayoutInflater inflater;
	private List<HotLineGridInfo> gridData = new ArrayList<HotLineGridInfo>();
	private String myhotline;
	private boolean isShow[] = new boolean[9];
	private MenuListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this line
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题栏
		setContentView(R.layout.menulist_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar); // 自定义标题栏布局
		initUI();
		beginLoadData();
	}

	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		txtTitle.setText("热线列表");
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		listView = (ListView) findViewById(R.id.main_listView);
		inflater = LayoutInflater.from(context);
	}

	private void beginLoadData() {
		progressBar.setVisibility(View.VISIBLE);
		initGridData();
	}

	private void initGridData() {
		gridData.clear();
		// When no number has been saved yet, "12319" is used, so a row with that number shows as
		// followed by default.
		myhotline = getSharedPreferences("login_user_info", MODE_PRIVATE).getString(
				"hotline", "12319");
		// The service call runs off the UI thread; results reach the views only through mhHandler.
		Thread td = new Thread(getData);
		td.start();
	}

	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); // 动画效果
		}
	};

	/**
	 * State codes: LOAD_STATE_SUCCESS means loaded, LOAD_STATE_ERROR means the request or service
	 * failed, and LOAD_STATE_NO_MORE means no data. The spinner is hidden for every code.
	 */
	private Handler mhHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			int state = msg.getData().getInt("state");
			switch (state) {
			case Constants.LOAD_STATE_SUCCESS:
				// gridData is already complete when this message arrives, so a fresh adapter over
				// it shows every row at once.
				adapter = new MenuListAdapter(MoreHotLineActivity.this);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
				break;
			case Constants.LOAD_STATE_ERROR:// 数据获取失败
				Toast.makeText(MoreHotLineActivity.this, "数据获取失败",
						Toast.LENGTH_SHORT).show();
				break;
			case Constants.LOAD_STATE_NO_MORE: // 没有数据
				Toast
						.makeText(MoreHotLineActivity.this, "没有数据",
								Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The button listener has already flipped the tapped item's flag, so here a true flag means
	 * "just followed": its number is saved. A false flag means "just unfollowed": an empty string
	 * is saved, which matches no row and also stops the "12319" default from applying. Every other
	 * row is cleared. Example: the saved number is 110 and row B (120) is tapped, so B becomes
	 * true, "120" is saved and row A (110) is set false. The rebind then redraws both buttons from
	 * the preference.
	 */
	private void showornotFocus(int index) {
		if (gridData == null)
			return;
		for (int i = 0; i < gridData.size(); i++) {
			HotLineGridInfo item = gridData.get(i);
			if (i == index) {
				if (item != null) {
					SharedPreferences sp = getSharedPreferences(
							"login_user_info", MODE_PRIVATE);
					if (item.isIsshow()) {
						sp.edit().putString("hotline", item.getHotline())
								.commit();
						item.setIsshow(true);
					} else {
						sp.edit().putString("hotline", "").commit();
						item.setIsshow(false);
					}
				}
			} else {
				item.setIsshow(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The number is captured as final so the dialog's button listener can use it after
			// this method returns.
			final String num = gridData.get(position).getHotline();
			new AlertDialog.Builder(MoreHotLineActivity.this).setTitle("提示")
					.setMessage(
							"继续操作将会拨打热线" + num + "服务热线！产生话费按正常通话收取")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String toastStr = "正在拨打热线电话 : " + num;
									Gongju.callTel(context, num, toastStr);

								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();

		}
	};

	private Runnable getData = new Runnable() {
		@Override
		public void run() {
			webservice web = new webservice(MoreHotLineActivity.this);
			// The service takes no parameters, hence the two empty arrays.
			boolean result = web.callFromweb("getWorkHotline", new String[] {},
					new String[] {});
			if (result) {
				String xmlString = web.getXmlString();
				// The service returns the literal strings "nodata" or "error" in place of JSON.
				// Any other text is parsed as a JSON array of Ssp_Workhotline.
				if (xmlString.equals("nodata")) {
					Message msg = mhHandler.obtainMessage();
					Bundle blBundle = new Bundle();
					blBundle.putInt("state", Constants.LOAD_STATE_NO_MORE);
					msg.setData(blBundle);
					mhHandler.sendMessage(msg);
				} else if (xmlString.equals("error")) {
					Message msg = mhHandler.obtainMessage();
					Bundle blBundle = new Bundle();
					blBundle.putInt("state", Constants.LOAD_STATE_ERROR);
					msg.setData(blBundle);
					mhHandler.sendMessage(msg);
				} else {
					Gson gs = new Gson();
					List<Ssp_Workhotline> list = gs.fromJson(xmlString,
							new TypeToken<List<Ssp_Workhotline>>() {
							}.getType());
					// A null parse result still reports success, which leaves the list empty.
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							HotLineGridInfo hGridInfo = new HotLineGridInfo();
							Ssp_Workhotline sWorkhotline = list.get(i);
							hGridInfo.setName(sWorkhotline.getName());
							hGridInfo.setHotline(sWorkhotline.getPhone());
							// Rows start unfollowed here, but getView overwrites the flag from the
							// saved preference on every bind.
							hGridInfo.setIsshow(false);
							gridData.add(hGridInfo);
						}
					}
					Message msg = mhHandler.obtainMessage();
					Bundle blBundle = new Bundle();
					blBundle.putInt("state", Constants.LOAD_STATE_SUCCESS);
					msg.setData(blBundle);
					mhHandler.sendMessage(msg);
				}
			} else {
				// A failed call is reported with the same error state as an "error" reply, so the
				// user sees one message for both.
				Message msg = mhHandler.obtainMessage();
				Bundle blBundle = new Bundle();
				blBundle.putInt("state", Constants.LOAD_STATE_ERROR);
				msg.setData(blBundle);
				mhHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView txtMenu;
		TextView txtFocus;
		Button btnFocus;
	}

	/**
	 * Listview适配器
	 * 
	 */
	private class MenuListAdapter extends BaseAdapter {
		/**
		 * Held so the row buttons can call back into showornotFocus.
		 */
		private MoreHotLineActivity menuListActivity = null;
		public MenuListAdapter(MoreHotLineActivity menuListActivity) {
			this.menuListActivity = menuListActivity;
		}
		public int getCount() {
			return gridData.size();
		}

		/**
		 * Row clicks read gridData by position directly and do not go through getItem or
		 * getItemId.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.morehotline, null);
				holder.txtMenu = (TextView) convertView
						.findViewById(R.id.txt_menu);
				holder.btnFocus = (Button) convertView
						.findViewById(R.id.btn_focus);
				holder.txtFocus = (TextView) convertView
						.findViewById(R.id.txt_focus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The saved number is re-read on every bind and decides both the button image and the
			// item's flag. A flag toggled earlier only lasts until the next rebind.
			String hotline = getSharedPreferences("login_user_info", MODE_PRIVATE)
					.getString("hotline", "12319");
			HotLineGridInfo item = gridData.get(position);
			holder.txtMenu.setText(item.getName());
			holder.txtFocus.setText(item.getHotline());
			if (hotline.equals(item.getHotline())) {
				holder.btnFocus.setBackgroundResource(R.drawable.addfocus);
				item.setIsshow(true);
			} else {
				holder.btnFocus.setBackgroundResource(R.drawable.cacelfocus);
				item.setIsshow(false);
			}
			// A listener is set on each bind, so a recycled row's button always acts on the
			// position it currently shows.
			final int index = position;
			holder.btnFocus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HotLineGridInfo itInfo = gridData.get(index);
					// The flip must happen before showornotFocus, which decides between saving and
					// clearing from the flipped value.
					if (itInfo.isIsshow()) {
						itInfo.setIsshow(false);
					} else {
						itInfo.setIsshow(true);
					}
					menuListActivity.showornotFocus(index);
				}
			});
			return convertView;
		}
	}
}
