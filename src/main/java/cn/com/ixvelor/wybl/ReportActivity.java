/*
 * Hosts two fragments in one container and switches between them with title tabs: the new-report
 * page and the history list. It creates the local table once, reuses fragments restored by tag
 * after recreation, and, as WyblFragment's refresh listener, reloads the history list when a
 * report is sent.
 */
package cn.com.ixvelor.wybl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor_suishoupai.R;

/**
 * 我要爆料：标题栏切换两页，爆料（WyblFragment）和我的爆料（LsjlFragment）。
 * 爆料发出后刷新我的爆料列表。
 */
public class ReportActivity extends FragmentActivity implements WyblFragment.OnRefrushListListener {
	private WyblFragment wyblFragment;
	private LsjlFragment lsjlFragment;
	private TextView newtab;
	private TextView listtab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and its layout set only
		// afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.report);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.report_title);
		findViewById(R.id.lefttitlebar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		newtab = (TextView) findViewById(R.id.report_tab_new);
		listtab = (TextView) findViewById(R.id.report_tab_list);
		newtab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(0);
			}
		});
		listtab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(1);
			}
		});
		// 两页都读写本地表t_blinfo，先建好
		DbAdapter dbAdapter = new DbAdapter(this).open();
		// The adapter is opened only for this construction and closed right after it.
		new WyblData(dbAdapter);
		dbAdapter.close();
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager brings the fragments back by tag; reusing them
		// avoids adding a second pair to the container.
		wyblFragment = (WyblFragment) fm.findFragmentByTag("wybl");
		lsjlFragment = (LsjlFragment) fm.findFragmentByTag("lsjl");
		// Both fragments are added together, so a missing one means neither exists yet.
		if (wyblFragment == null) {
			wyblFragment = new WyblFragment();
			lsjlFragment = new LsjlFragment();
			fm.beginTransaction().add(R.id.reportcontent, wyblFragment, "wybl")
					.add(R.id.reportcontent, lsjlFragment, "lsjl").commit();
		}
		showPage(0);
	}

	/**
	 * 0 爆料，1 我的爆料；选中的标签深色
	 */
	private void showPage(int page) {
		// Both pages share one container, so one is shown and the other hidden; these operations
		// queue after the add in onCreate, so they apply in order.
		getSupportFragmentManager().beginTransaction()
				.show(page == 0 ? wyblFragment : lsjlFragment)
				.hide(page == 0 ? lsjlFragment : wyblFragment).commit();
		// The selected tab is dark blue with white text, the other light blue with dark blue text.
		newtab.setBackgroundColor(page == 0 ? 0xFF0D47A1 : 0xFF90CAF9);
		newtab.setTextColor(page == 0 ? 0xFFFFFFFF : 0xFF0D47A1);
		listtab.setBackgroundColor(page == 1 ? 0xFF0D47A1 : 0xFF90CAF9);
		listtab.setTextColor(page == 1 ? 0xFFFFFFFF : 0xFF0D47A1);
	}

	@Override
	public void OnRefrushlist() {
		// Called by WyblFragment after a report is sent, so the history list rebuilds without
		// switching tabs.
		lsjlFragment.initListView();
	}
}
