/*
 * Lists the laws returned by getLawsList. onCreate wires the title bar and item clicks, then a
 * worker thread fetches and parses the JSON into lawsList and reports one of three codes to the
 * handler. On the main thread, the handler either turns the list into names for a simple
 * ArrayAdapter or shows a toast for an empty result or an error. A tap sends the chosen
 * Ssp_LawsSubdivision, serialized into a Bundle under "subdivision", to the detail screen.
 */
package cn.com.ixvelor.zcfg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.zcfg.bean.Ssp_LawsSubdivision;
import cn.com.ixvelor.zcfg.detail.PolicyLawsDetailActivity;
import cn.com.ixvelor_suishoupai.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 政策法规列表，点击一条打开PolicyLawsDetailActivity
 */
@SuppressLint("HandlerLeak")
public class PolicyLawsBook extends BaseActivity {

	private ListView listView;
	/**
	 * Starts empty, so nothing can be tapped until a successful load replaces it.
	 */
	private List<Ssp_LawsSubdivision> lawsList = new ArrayList<Ssp_LawsSubdivision>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.policylaws_book_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		((TextView) findViewById(R.id.set_titleTextView)).setText(R.string.zcfg_title);
		((ImageButton) findViewById(R.id.set_title_saveButton)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.lefttitlebar)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.policylaws_book_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Bundle bundle = new Bundle();
				// position indexes lawsList directly because the handler builds the names in the
				// list's own order.
				bundle.putSerializable("subdivision", lawsList.get(position));
				Intent intent = new Intent(PolicyLawsBook.this,
						PolicyLawsDetailActivity.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		new Thread(runnable).start();
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Left unchanged when callFromwebOther returns false or anything throws; the handler
			// treats that as a load error.
			int state = 10103;
			try {
				webservice client = new webservice(PolicyLawsBook.this);
				if (client.callFromwebOther("getLawsList", new String[] {},
						new String[] {})) {
					// A "nodata" reply means there are no laws, which gets its own code and toast
					// rather than being treated as an error.
					if ("nodata".equals(client.getXmlString())) {
						state = 10107;
					} else {
						// Replaced on the worker thread before the message is sent, so the handler
						// sees the new list.
						lawsList = new Gson().fromJson(client.getXmlString(),
								new TypeToken<List<Ssp_LawsSubdivision>>() {}.getType());
						state = 1001;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(state);
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				List<String> names = new ArrayList<String>();
				for (Ssp_LawsSubdivision laws : lawsList) {
					names.add(laws.getName());
				}
				listView.setAdapter(new ArrayAdapter<String>(PolicyLawsBook.this,
						android.R.layout.simple_list_item_1, names));
			} else if (msg.what == 10107) {
				Toast.makeText(PolicyLawsBook.this, "暂无法律法规", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PolicyLawsBook.this, "数据加载错误", Toast.LENGTH_SHORT).show();
			}
		}
	};

}
