/*
 * Lists the main-menu entries from MainAcitivity.text and MainAcitivity.drawablesrcid so the user
 * can switch each one between shown and hidden, with the flags kept in the "main_menu_is_show"
 * preferences. onCreate builds the views and starts a loader thread that fills gridData. The
 * loader then posts to the handler, which binds MenuListAdapter on the UI thread, or closes the
 * screen when nothing was loaded. Each row's button calls showornotFocus, which flips the stored
 * flag and the row's GridInfo, then redraws the list.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.main.GridInfo;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor_suishoupai.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MenuListActivity extends BaseActivity{
	/**
	 * Kept so the anonymous listeners and the handler can reach the activity without qualifying
	 * this.
	 */
	private MenuListActivity context = this;
	
	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private ProgressBar progressBar;
	private ListView listView;
	private LayoutInflater inflater;//获取LayoutInflater对象
	private boolean[] isShow;//记录菜单是否显示的状态
	
	/**
	 * Rows shown by the adapter. The loader thread clears and refills it, and the handler reads it
	 * only after that thread has posted its message.
	 */
	private List<GridInfo> gridData = new ArrayList<GridInfo>();
	
	private Thread localThread;//加载数据线程
	
	/**
	 * Stays null until the handler has seen a successful load; showornotFocus calls
	 * notifyDataSetChanged on it, so toggles are only possible after that.
	 */
	private MenuListAdapter adapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be set with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menulist_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		initUI();
		beginLoadData();
	}

	
	private void initUI(){
		txtTitle = (TextView)findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout)findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton)findViewById(R.id.set_title_saveButton);
		txtTitle.setText(R.string.setting_menu_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar)findViewById(R.id.refresh_title_progressbar);
		listView = (ListView)findViewById(R.id.main_listView);
		// Inflater used by the adapter to build recycled row views.
		inflater = LayoutInflater.from(context);
	}
	
	
	private void beginLoadData(){
		progressBar.setVisibility(View.VISIBLE);
		// A running loader is detached from localThread and interrupted before a new one starts,
		// so only the newest thread is referenced.
		if (localThread != null) {
			Thread tempThread = localThread;
			localThread = null;
			tempThread.interrupt();
		}
		localThread = new Thread(runnable);
		localThread.start();
	}
	
	
	/**
	 * Runs on the loader thread and rebuilds gridData from scratch, so repeated loads never
	 * duplicate rows.
	 */
	private void initGridData(){
		this.gridData.clear();
		
		SharedPreferences sp = getSharedPreferences("main_menu_is_show", MODE_PRIVATE);
		// Sized to the full text array, so it also holds a flag for the last entry even though
		// that entry gets no row.
		this.isShow = new boolean[MainAcitivity.text.length];
		for (int i = 0; i < MainAcitivity.text.length; i++) {
			// An entry with no stored flag counts as shown, because the default is true.
			isShow[i] = sp.getBoolean("main_menu_number:" + MainAcitivity.text[i], true);
			// The last entry of MainAcitivity.text is never offered; for example, a 9-entry array
			// yields 8 rows, for indices 0 to 7.
			if (i != this.isShow.length - 1){
				GridInfo gInfo = new GridInfo();
				gInfo.setText(MainAcitivity.text[i]);
				gInfo.setDrawsrcid(MainAcitivity.drawablesrcid[i]);
				gInfo.setIsshow(isShow[i]);
				this.gridData.add(gInfo);
			}
		}
	}
	
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Only this work runs off the UI thread; all view changes wait for the handler message
			// below.
			initGridData();//加载主页列表数据
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("load_state", Constants.LOAD_STATE_SUCCESS);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};
	
	
	/**
	 * Created during field initialisation in the activity, so it is bound to the UI thread's
	 * looper and may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			int flag = msg.getData().getInt("load_state");
			if (flag == Constants.LOAD_STATE_SUCCESS) {
				// An empty list shows a notice and leaves with the same slide-out animation as the
				// back button.
				if (gridData == null || gridData.size() == 0) {
					Toast.makeText(context, "暂无更多功能可供添加", Toast.LENGTH_LONG).show();
					finish();//结束当前Activity，返回到主页显示
					context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}else {
					adapter = new MenuListAdapter(context);
					listView.setAdapter(adapter);
				}
				
			}
		}
	};
	
	
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();//返回结束当前Activity，跳转到主页
			context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};
	
	
	/**
	 * 对菜单中的功能进行设置显示与不显示
	 * @param item
	 */
	private void showornotFocus(GridInfo item){
		if(item == null)
			return;
		int index = 0;
		SharedPreferences sp = getSharedPreferences("main_menu_is_show", MODE_PRIVATE);
		// Sets "main_menu_issort" to true on every call, before matching and even when no entry
		// matches.
		Editor editor = sp.edit().putBoolean("main_menu_issort", true);
		editor.commit();
		// Each test matches the row text against one MainAcitivity.text entry; on a match it
		// writes the inverted flag under "main_menu_number:" plus that text and mirrors it into
		// the item. Entries 0 to 2 are each tested on their own, while from entry 3 on a test only
		// runs when the one before it failed.
		if (item.getText().equals(MainAcitivity.text[index])) {
			if (item.isIsshow()) {
				sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], false).commit();
				item.setIsshow(false);
			}else {
				sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], true).commit();
				item.setIsshow(true);
			}
		}
		index = 1;
		if (item.getText().equals(MainAcitivity.text[index])) {
			if (item.isIsshow()) {
				sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], false).commit();
				item.setIsshow(false);
			}else {
				sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], true).commit();
				item.setIsshow(true);
			}
		}
		index = 2;
		if (item.getText().equals(MainAcitivity.text[index])) {
			if (item.isIsshow()) {
				sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], false).commit();
				item.setIsshow(false);
			}else {
				sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], true).commit();
				item.setIsshow(true);
			}
		}
		index = 3;
		if (item.getText().equals(MainAcitivity.text[index])) {
			if (item.isIsshow()) {
				sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], false).commit();
				item.setIsshow(false);
			}else {
				sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], true).commit();
				item.setIsshow(true);
			}
		}else{
			index = 4;
			if (item.getText().equals(MainAcitivity.text[index])) {
				if (item.isIsshow()) {
					sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], false).commit();
					item.setIsshow(false);
				}else {
					sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], true).commit();
					item.setIsshow(true);
				}
			}else{
				index = 5;
				if (item.getText().equals(MainAcitivity.text[index])) {
					if (item.isIsshow()) {
						sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], false).commit();
						item.setIsshow(false);
					}else {
						sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], true).commit();
						item.setIsshow(true);
					}
				}else {
					index = 6;
					if (item.getText().equals(MainAcitivity.text[index])) {
						if (item.isIsshow()) {
							sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], false).commit();
							item.setIsshow(false);
						}else {
							sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], true).commit();
							item.setIsshow(true);
						}
					}else if (MainAcitivity.text.length > 7){
						index = 7;
						if (item.getText().equals(MainAcitivity.text[index])) {
							if (item.isIsshow()) {
								sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], false).commit();
								item.setIsshow(false);
							}else {
								sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], true).commit();
								item.setIsshow(true);
							}
						}else{
							index = 8;
							if (item.getText().equals(MainAcitivity.text[index])) {
								if (item.isIsshow()) {
									sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], false).commit();
									item.setIsshow(false);
								}else {
									sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], true).commit();
									item.setIsshow(true);
								}
							}else{
									index = 9;
									if (item.getText().equals(MainAcitivity.text[index])) {
										if (item.isIsshow()) {
											sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], false).commit();
											item.setIsshow(false);
										}else {
											sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[index], true).commit();
											item.setIsshow(true);
										}
									}
								}
							}
						}
					}
				}
			}
		// Redraws the rows so each button background matches the item's new flag.
		adapter.notifyDataSetChanged();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();//返回结束当前Activity，跳转到主页
			context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}else {
			 result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	
	/**
	 * Rows are read straight from gridData by position in getView, and clicks are routed back to
	 * the activity passed in.
	 */
	private class MenuListAdapter extends BaseAdapter{
		
		private MenuListActivity menuListActivity;
		public MenuListAdapter(MenuListActivity menuListActivity) {
			this.menuListActivity = menuListActivity;
		}
		
		@Override
		public int getCount() {
			return gridData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// New row views are inflated once and their children cached in a ViewHolder tag;
			// recycled views reuse that tag instead of searching again.
			if(convertView == null){
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.menulist_item_view, null);
				vh.imgMenu = (ImageView)convertView.findViewById(R.id.img_menu);
				vh.txtMenu = (TextView)convertView.findViewById(R.id.txt_menu);
				vh.btnFocus = (Button)convertView.findViewById(R.id.btn_focus);
				vh.txtFocus = (TextView)convertView.findViewById(R.id.txt_focus);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			GridInfo item = gridData.get(position);
			vh.imgMenu.setImageResource(item.getDrawsrcid());
			vh.txtMenu.setText(item.getText());
			// The addfocus background marks a shown entry and cacelfocus marks a hidden one.
			if(item.isIsshow()){
				vh.btnFocus.setBackgroundResource(R.drawable.addfocus);
			}else{
				vh.btnFocus.setBackgroundResource(R.drawable.cacelfocus);
			}
			final int index = position;
			// The listener is set again on every bind because a recycled button would otherwise
			// still point at the position it was first bound to.
			vh.btnFocus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuListActivity.showornotFocus(gridData.get(index));
				}
			});
			return convertView;
		}
		
	}
	
	static class ViewHolder{
		ImageView imgMenu;
		TextView txtMenu;
		Button btnFocus;
		TextView txtFocus;
	}

}
