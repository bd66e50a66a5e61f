/*
 * Fetches the points exchange description document and opens it in another app. A background
 * thread calls "getIntegExchang". The reply is either the marker "nodate", the marker "error", or
 * JSON that is parsed into Ssp_IntegralExchange, whose path names the document. downFile reuses a
 * local copy with the same file name or downloads one, and the UI-thread handler then starts a
 * VIEW intent for it or reports the failure. The worker sets sie and docfile before it sends its
 * message, and the handler reads docfile after it gets that message.
 */
package cn.com.ixvelor.gengduo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.gengduo.data.Ssp_IntegralExchange;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import java.io.File;

/**
 * 积分兑换说明
 */
public class IntegralExchangActivity extends BaseActivity {
	private LinearLayout llBack;
	private TextView txtTitle;
	private ImageButton imbMenu;
	private ProgressBar refreshProgressBar;

	private WebView viewWV;
	private Ssp_IntegralExchange sie;
	private String htmlpath;
	private File docfile;

	/**
	 * Unlike the points list screen, this back button closes without a custom animation.
	 */
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题
		setContentView(R.layout.policylaws_detail_view);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);// 自定义标题
		viewWV = (WebView) findViewById(R.id.common_attr_view_wb);
		
		// 支持缩放
		viewWV.getSettings().setBuiltInZoomControls(true);
		// A wide viewport together with zoom support lets wide content be scaled to fit and zoomed
		// with the built-in controls.
		viewWV.getSettings().setUseWideViewPort(true);
		viewWV.getSettings().setSupportZoom(true);
        // initUI must run before beginLoadData, which shows refreshProgressBar.
        initUI();
        
        beginLoadData();
	}

	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView); // 页面标题
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar); // 返回icon
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		refreshProgressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);

		txtTitle.setText(R.string.zcfg_title);

		llBack.setOnClickListener(btnBackClickListener);// 创建左上角，返回按钮

		imbMenu.setVisibility(View.GONE);// 设置右上角按钮不可见

	}

	/**
	 * Same pattern as the points list: show the progress bar, drop and interrupt any earlier
	 * thread, then start a new one.
	 */
	private void beginLoadData() {
		// 设置标题栏Progressbar为可见
		refreshProgressBar.setVisibility(View.VISIBLE);
		// 启动线程，获取兑换说明
		if (dataThread != null) {
			Thread tmpThread = dataThread;
			dataThread = null;
			tmpThread.interrupt();
		}
		dataThread = new Thread(runnableData);
		dataThread.start();
	}

	private Thread dataThread;

	/** 后台线程，获取兑换说明并下载文档 **/
	private Runnable runnableData = new Runnable() {
		public void run() {

			webservice ws = new webservice(IntegralExchangActivity.this);
			// The call takes no parameters, so empty name and value arrays are passed.
			boolean CallSucess = ws.callFromweb("getIntegExchang", new String[0],
					new String[0]);

			if (CallSucess) {
				// The reply is checked against the plain markers before it is treated as JSON.
				if (ws.getXmlString().equals("nodate")) {

					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt("load_state", Constants.LOAD_STATE_NO_MORE);
					msg.setData(data);
					handler.sendMessage(msg);

				} else if (ws.getXmlString().equals("error")) {

					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt("load_state", Constants.LOAD_STATE_ERROR);
					msg.setData(data);
					handler.sendMessage(msg);

				} else {
					sie = Gongju.JsonToBean(ws.getXmlString(),
							Ssp_IntegralExchange.class);
					// The download runs on this worker thread, which keeps network and disk work
					// off the UI thread.
					boolean dof = downFile();
					if (dof) {
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("load_state", Constants.LOAD_STATE_SUCCESS);
						msg.setData(data);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("load_state", Constants.LOAD_STATE_ERROR);
						msg.setData(data);
						handler.sendMessage(msg);
					}

				}
			} else {

				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("load_state", Constants.LOAD_STATE_ERROR);
				msg.setData(data);
				handler.sendMessage(msg);

			}

		}
	};

	/**
	 * Builds the URL as doc_url plus the document path, and takes the file name from after the
	 * last '/'. For example, a path "x/rules.doc" is saved as "rules.doc" in
	 * SdcardInfo.File_Download. If that file already exists, it is used without downloading.
	 */
	private boolean downFile() {
		boolean isdown = false;
		String url = getString(R.string.doc_url);
		String urlpicpath = url + sie.getPath();
		String fileName = sie.getPath().substring(sie.getPath().lastIndexOf("/") + 1,
				sie.getPath().length());
		docfile = new File(SdcardInfo.File_Download + "/" + fileName);
		if (docfile.exists()) {
			isdown = true;
		} else {
			try {
				Gongju gongju = new Gongju();
				int result = gongju.downFile(urlpicpath, SdcardInfo.File_Download
						+ "/", fileName);
				// Result codes 0 and 1 both count as success. Any other code, or an exception,
				// makes the method return false.
				if (result == 0) {

					isdown = true;

				} else if (result == 1) {

					isdown = true;
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return isdown;
	}

	/** 定义匿名类实现对线程的业务处理 **/
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 进度条结速
			refreshProgressBar.setVisibility(View.GONE);

			// 获取从线程中的传来的状态值
			int state = msg.getData().getInt("load_state");
			switch (state) {
			// 服务器连接，获取数据成功方式
			case Constants.LOAD_STATE_SUCCESS:

				// downFile sets docfile before LOAD_STATE_SUCCESS is sent, so it is non-null here.
				startActivity(getWordFileIntent(docfile.getAbsolutePath()));

				break;
			case Constants.LOAD_STATE_ERROR:

				Toast.makeText(IntegralExchangActivity.this, "数据加载错误",
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			// With no data, only a toast is shown and the screen stays open, unlike the error
			// case.
			case Constants.LOAD_STATE_NO_MORE:

				Toast.makeText(IntegralExchangActivity.this, "没有数据",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	/**
	 * Builds a VIEW intent with a file URI for the given path and the type "application/msword",
	 * so an installed app that handles that type can open it. FLAG_ACTIVITY_NEW_TASK starts the
	 * viewer in a new task.
	 */
	public static Intent getWordFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/msword");
		return intent;
	}
}
