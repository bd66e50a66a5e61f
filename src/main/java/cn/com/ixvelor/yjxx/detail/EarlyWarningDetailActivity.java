/*
 * Shows one early warning fetched by id. onCreate sets up the title bar and starts a worker
 * thread. The worker calls getEarlywarningDetail and parses the JSON into the warning field. The
 * handler on the main thread then either fills the three text views or shows an error and closes.
 * The outcome travels only as a message code, and warning is written before that message is sent,
 * so the handler can read it.
 */
package cn.com.ixvelor.yjxx.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.yjxx.data.Ssp_earlywarning;
import cn.com.ixvelor_suishoupai.R;

import com.google.gson.Gson;

/**
 * 预警信息详情：按"id"从服务端取一条预警，显示标题、时间和内容
 */
@SuppressLint("HandlerLeak")
public class EarlyWarningDetailActivity extends BaseActivity {

	private String id;
	private Ssp_earlywarning warning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.earlywarning_detail_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		((TextView) findViewById(R.id.set_titleTextView)).setText(R.string.yjxx_detail_title);
		((ImageButton) findViewById(R.id.set_title_saveButton)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.lefttitlebar)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		id = getIntent().getStringExtra("id");
		new Thread(runnable).start();
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Stays at this failure code unless the call succeeds, the reply is not "nodata" and
			// Gson yields an object. An exception also leaves it unchanged, so every failure ends
			// in the error toast.
			int state = 10103;
			try {
				webservice client = new webservice(EarlyWarningDetailActivity.this);
				if (client.callFromwebOther("getEarlywarningDetail",
						new String[] { "id" }, new String[] { id })
						&& !"nodata".equals(client.getXmlString())) {
					warning = new Gson().fromJson(client.getXmlString(), Ssp_earlywarning.class);
					if (warning != null) {
						state = 1001;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent exactly once, outside the try, so the screen never waits without an answer.
			handler.sendEmptyMessage(state);
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				((TextView) findViewById(R.id.earlywarning_detail_title)).setText(warning.getTitle());
				((TextView) findViewById(R.id.earlywarning_detail_time)).setText(Gongju.getDateTimeByLong(warning.getCreatetime()));
				((TextView) findViewById(R.id.earlywarning_detail_content)).setText(warning.getContent());
			} else {
				Toast.makeText(EarlyWarningDetailActivity.this, "数据加载错误", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

}
