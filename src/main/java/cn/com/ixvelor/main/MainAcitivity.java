/*
 * Main screen: a title bar with exit and hotline-call buttons, shortcut panels for reporting and
 * two news feeds, and a draggable grid of feature entries. The grid holds the seven entries from
 * the parallel text and drawablesrcid arrays, minus those switched off in the main_menu_is_show
 * preferences, in the order stored by GridList. Dragging reports the new order through
 * refrushList, which persists it. Returning from settings either recreates the screen after a
 * theme change or, via mHandler, rebuilds the menu when the sort flag is set. onResume refreshes a
 * once-a-day workday flag in the background.
 */
package cn.com.ixvelor.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.bmfw.Lbs_pserviceActivity;
import cn.com.ixvelor.gengduo.RegisterActivity;
import cn.com.ixvelor.gengduo.SettingActivity;
import cn.com.ixvelor.huanying.HuanyingActivity;
import cn.com.ixvelor.interfacepage.MainGridInterface;
import cn.com.ixvelor.interfacepage.UserInterface;
import cn.com.ixvelor.jgfb.Lbs_partmentActivity;
import cn.com.ixvelor.kuozhan.dragGridView.DragAdapter;
import cn.com.ixvelor.kuozhan.dragGridView.DragGridView;
import cn.com.ixvelor.mryt.DayTopicActivity;
import cn.com.ixvelor.news.NewsActivity;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.wybl.ReportActivity;
import cn.com.ixvelor.yjxx.EarlyWarningActivity;
import cn.com.ixvelor.zcfg.PolicyLawsBook;
import cn.com.ixvelor.zzgc.Lbs_restroomActvity;
import cn.com.ixvelor_suishoupai.R;

import java.util.ArrayList;
import java.util.List;

public class MainAcitivity extends BaseActivity implements UserInterface,MainGridInterface{
	
	private DragGridView mGridView;
	private DragAdapter gAdapter;
	private MainAcitivity context = this;
	private LinearLayout leftline, bmfw;
	private ImageButton gnbtn;
	private LinearLayout wybl, zzcw;
	private TextView title;
	private String num;
	private SharedPreferences sp,isFirstSp;
	private Reportuser loginUser;
	
	/**
	 * The list handed to the grid adapter; initGridData refills it before the adapter is built and
	 * again on refresh.
	 */
	List<GridInfo> gridData =  new ArrayList<GridInfo>();
	/**
	 * One visibility flag per position, sized to the seven labels.
	 */
	protected boolean[] isShow;
	public boolean isnologin = false;
	private Boolean isFirstIn = false;
	private String calltel = "";
	
	/**
	 * Parallel to text: entry i pairs text[i] with drawablesrcid[i], and a fresh table seeds it
	 * with index i.
	 */
	public static int[] drawablesrcid = {R.drawable.bmfw,R.drawable.jgfb,
		R.drawable.ybyj,R.drawable.zzgc,R.drawable.flfg,
		R.drawable.mryt,R.drawable.gd};
	
	/**
	 * Labels also serve as the key for click dispatch and, prefixed with main_menu_number:, as the
	 * preference key for each entry's visibility.
	 */
	public static String[] text = {"便民服务","机构分布","预警预告","找找公厕","政策法规","每日一题","个人中心"};
	private GridList gList;
	
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		
		title = (TextView)findViewById(R.id.set_titleTextView);
		title.setText("市民通");
		title.setTextColor(getResources().getColor(R.color.black));
		
		gnbtn = (ImageButton) findViewById(R.id.set_title_saveButton);
		gnbtn.setVisibility(View.VISIBLE);
		gnbtn.setImageResource(R.drawable.ic_right_title_call);
		gnbtn.setOnClickListener(workhotlineClickListener);
		
		leftline = (LinearLayout) findViewById(R.id.lefttitlebar);
		leftline.setVisibility(View.VISIBLE);
		sp = getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
		// A stored empty calltel is what later blocks case reporting and offers registration
		// instead.
		calltel = sp.getString("calltel", "");
		leftline.setOnClickListener(exitlistenter);
		
		// 软件更新
		isFirstSp = getSharedPreferences("update_newversion",Context.MODE_PRIVATE);
		// The update notice shows once: the flag is cleared as soon as the dialog opens.
		isFirstIn = isFirstSp.getBoolean("isnewversion", false);
		if (isFirstIn) {
			String str = "1.修改了部分软件BUG\n2.优化了程序";
			Dialog dialog = new AlertDialog.Builder(MainAcitivity.this).setTitle("软件更新").setMessage(
					str).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
			SharedPreferences.Editor editor = isFirstSp.edit();
			editor.putBoolean("isnewversion", false);
			editor.commit();
		}
		
		initView();
		
		loginUser = ((SspApplication) getApplicationContext()).getLoginUser();
		// Either no logged-in user or an empty phone number counts as not logged in.
		if (loginUser == null || loginUser.getCalltel().equals("")) {
			isnologin = true;
		}

	}

	private View.OnClickListener exitlistenter = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			new AlertDialog.Builder(MainAcitivity.this)
			.setTitle("系统退出")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					System.exit(0);
				}
			})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).show();
		}
	};
	
	@SuppressWarnings("static-access")
	protected void onResume() {
		super.onResume();
		
		SharedPreferences spPreferences = getSharedPreferences("workdate",
				MODE_PRIVATE);
		String ta = spPreferences.getString("workdate_today", "-1");
		// Asks at most once per day whether today is a workday. Today's date is stored only after
		// a successful call, so a failed call is retried on the next resume.
		if (ta.equals("-1") || !ta.equals(Gongju.getSystemtime())) {
			new Thread(new Runnable() {
				// 获取日期为是否为休息日
				@Override
				public void run() {
					webservice webservice = new webservice(MainAcitivity.this);
					if (webservice.callFromwebOther("getIsWork", new String[] {},
							new String[] {})) {
						spPreferences.edit().putString("workdate_check",
								webservice.getXmlString().equals("nowork") ? "1" : "0").commit();
						spPreferences.edit()
							.putString("workdate_today", Gongju.getSystemtime())
							.commit();
					}
				}
			}).start();
		}
		
	}
	
	private View.OnClickListener workhotlineClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences sp = getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
			// A missing or empty hotline preference falls back to the default number before the
			// confirmation dialog.
			num = sp.getString("hotline", "12319");
			if (num.equals("")) {
				num = "12319";
			}
			new AlertDialog.Builder(MainAcitivity.this)
					.setTitle("提示")
					.setMessage("继续操作将会拨打热线"+num+"服务热线！产生话费按正常通话收取")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									String toastStr = "正在拨打城管热线 : " + num;
									Gongju.callTel(context, num, toastStr);
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	};
	
	private void initView() {
		wybl = (LinearLayout) findViewById(R.id.wyblline);
		wybl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a user with a stored phone number may report; others are asked to register
				// instead.
				if(!"".equals(calltel)){
					Intent wyblIntent = new Intent(MainAcitivity.this,
							ReportActivity.class);
					startActivity(wyblIntent);
				}else{
					new AlertDialog.Builder(MainAcitivity.this)
					.setTitle("提示")
					.setMessage("匿名用户不能上报案件哦！是否去注册")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									Intent itIntent = new Intent(MainAcitivity.this,RegisterActivity.class);
									startActivityForResult(itIntent, 0);
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {}
					}).show();
				}
			}
		});
		zzcw = (LinearLayout) findViewById(R.id.zzcwline);
		zzcw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent bmggIntent = new Intent(context, NewsActivity.class);
				bmggIntent.putExtra("type", "bmgg");
				// Request code 1001 is used for feature screens; onActivityResult acts only on
				// 1002.
				startActivityForResult(bmggIntent, 1001);
			}
		});
		bmfw = (LinearLayout) findViewById(R.id.bmfwline);
		bmfw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent cgdtIntent = new Intent(context, NewsActivity.class);
				 cgdtIntent.putExtra("type", "cgdt");
				 startActivityForResult(cgdtIntent, 1001);
				
			}
		});
		
		// Must run before the adapter is created, because the adapter is given gridData.
		initGridData();
		
		mGridView = (DragGridView)findViewById(R.id.gridview);
		gAdapter = new DragAdapter(this, gridData);
		gAdapter.setmInterface(this);
		mGridView.setAdapter(gAdapter);
		mGridView.setOnItemClickListener(itemClickListener);
	}
	
	private void refreshMenu(){
		
		// Clearing the table first makes initGridData take its seeding branch, so the menu returns
		// to the default order filtered by the current visibility settings.
		gList.clearData();
		initGridData();
		gAdapter.notifyDataSetChanged();
	}
	
	
	private void initGridData() {
		gridData.clear();
		final SharedPreferences sp = getSharedPreferences("main_menu_is_show", Context.MODE_PRIVATE);
		
		isShow = new boolean[text.length];

		// A new GridList, and with it a newly opened database adapter, is created on every call.
		gList = new GridList(MainAcitivity.this);
		// An empty table means no saved order: entries are built in array order, hidden ones are
		// skipped, and the result is written back.
		if(gList.isEmpty()){
			for(int i=0; i<text.length; i++){
				GridInfo gInfo = new GridInfo();
				gInfo.setText(text[i]);
				gInfo.setDrawsrcid(drawablesrcid[i]);
				gInfo.setIndex(i);
				isShow[i] = sp.getBoolean("main_menu_number:" + text[i], true);
				if(isShow[i]){
					gridData.add(gInfo);
				}
			}
			gList.setGridInfos(gridData);
		}else{
			// 从数据库中读取
			gridData = gList.getGridInfos();
			// Stepping i back after a removal rechecks the item that slid into position i, so
			// adjacent hidden entries are all removed.
			for(int i=0; i<gridData.size(); i++){
				GridInfo gInfo = gridData.get(i);
				isShow[i] = sp.getBoolean("main_menu_number:" + gInfo.getText(), true);
				if(!isShow[i]){
					gridData.remove(i);
					i--;
				}
			}
			// The filtered list is written back, so hidden entries are also dropped from the
			// table.
			gList.setGridInfos(gridData);
		}
	
	}

	
	/**
	 * Message 0 rebuilds the menu only when settings set the main_menu_issort flag, and then
	 * clears the flag so the rebuild happens once.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            	SharedPreferences sp = getSharedPreferences("main_menu_is_show", Context.MODE_PRIVATE);
            	if(sp.getBoolean("main_menu_issort", false)){
            		refreshMenu();
            		sp.edit().putBoolean("main_menu_issort", false).commit();
            	}
            }
        }
    };
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked entry is matched by its label, not by position, because the order and
			// visible set of the grid vary.
			GridInfo gInfo = gridData.get(position);
			if (gInfo.getText().toString().equals(text[3])) {
				Intent zzgcIntent = new Intent(context,
						Lbs_restroomActvity.class);
				startActivityForResult(zzgcIntent, 1001);
			}
			// The public-toilet entry is tested on its own before this chain, so a click on it
			// runs that branch and then falls through the chain without matching.
			if (gInfo.getText().toString().equals(text[5])) {
				Intent mrytIntent = new Intent(context, DayTopicActivity.class);
				startActivityForResult(mrytIntent, 1001);
			} else if (gInfo.getText().toString().equals(text[2])) {
				Intent yjxxIntent = new Intent(context, EarlyWarningActivity.class);
				startActivityForResult(yjxxIntent, 1001);
			} else if (gInfo.getText().toString().equals(text[4])) {
				Intent zcfgIntent = new Intent(context, PolicyLawsBook.class);
				startActivityForResult(zcfgIntent, 1001);
			} else if (gInfo.getText().toString().equals(text[1])) {
				Intent zcfgIntent = new Intent(context,Lbs_partmentActivity.class);
				startActivityForResult(zcfgIntent, 1001);
			} else if (gInfo.getText().toString().equals(text[0])) {
				Intent zcfgIntent = new Intent(context,Lbs_pserviceActivity.class);
				startActivityForResult(zcfgIntent, 1001);
			}
			// Settings uses request code 1002, the only code onActivityResult handles.
			if (gInfo.getText().toString().equals(text[6])) {
				Intent settingIntent = new Intent(context,SettingActivity.class);
				startActivityForResult(settingIntent, 1002);
			}
		
		}
	};
	
	@SuppressLint("NewApi") 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result EXIST_SYSTEM from settings closes this screen and opens HuanyingActivity. The block
		// below still runs for request 1002.
		if (requestCode == 1002 && resultCode == SettingActivity.EXIST_SYSTEM) {
			finish();
			Intent itIntent = new Intent(this, HuanyingActivity.class);
			startActivity(itIntent);
		}
		// A theme change clears the stored order and recreates the screen; otherwise the menu
		// refresh is posted 10 ms later through mHandler.
		if (requestCode == 1002) {
			SharedPreferences sPreferences = getSharedPreferences(
					"them",MODE_PRIVATE);
			if (sPreferences.getBoolean("them_style_change", false)) {
				gList.clearData();
				recreate();
				sPreferences.edit().putBoolean("them_style_change", false).commit();
			}else{
				mHandler.sendEmptyMessageDelayed(0, 10);
			}
		}
	}
	
	protected void onDestroy(){
		SspApplication app = (SspApplication)this.getApplication();
		// The map manager lives on the application; nulling it after destroy means a later check
		// here finds nothing to destroy.
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}
		super.onDestroy();
	}
	
	public void onBackPressed() {
		finish();
        System.exit(0); 
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.killBackgroundProcesses("cn.com.ixvelor.ssp");
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void getUserdate(boolean isclose,String closereason) {
		// Callback from the user check: a closed account gets a dialog giving the reason and the
		// screen finishes when it is confirmed; an active account goes straight to case reporting.
		if (isclose) {
			new AlertDialog.Builder(MainAcitivity.this)
				.setTitle("用户已冻结")
				.setMessage("由于"+closereason+",程序将退出,请拨打热线12319进行处理！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						 MainAcitivity.this.finish();
					}
				}).show();
		}else {
			Intent wyblIntent = new Intent(MainAcitivity.this, ReportActivity.class);
			startActivity(wyblIntent);
		}
	}

	@Override
	public void refrushList(List<GridInfo> gInfos) {
		// Called with the grid's new order after a drag; setGridInfos rewrites the table on a
		// background thread, and each label is then logged by position.
		gList.setGridInfos(gInfos);
		for(int i=0; i<gInfos.size(); i++){
			Log.e(i+"", gInfos.get(i).getText());
		}
	}
}
