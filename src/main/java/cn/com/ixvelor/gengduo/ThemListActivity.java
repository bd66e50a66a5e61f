/*
 * Lists the available themes, marks the current one and saves a new choice. ThemAdapter and the
 * click handler both index three parallel arrays by row position, so those arrays must keep the
 * same order. THEMNUM and sPreferences are inherited from BaseActivity. Picking a different row
 * writes the style resource, its index and a change flag; every pick returns RESULT_OK and closes
 * the screen.
 */
package cn.com.ixvelor.gengduo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor_suishoupai.R;

/**
 * 主题设置：选中的主题存入"them"，BaseActivity据此设置主题，主界面返回时重建
 */
public class ThemListActivity extends BaseActivity {
	/**
	 * Index i in THEM_STYLES, THEM_NAMES and THEM_COLORS describes the same theme, so adding a
	 * theme means adding to all three.
	 */
	private static final int[] THEM_STYLES = { R.style.titlebarstyle, R.style.titlebarstyle_green };
	private static final int[] THEM_NAMES = { R.string.them_name_default, R.string.them_name_green };
	/**
	 * ARGB swatch colours drawn beside each theme name.
	 */
	private static final int[] THEM_COLORS = { 0xFF90CAF9, 0xFFA5D6A7 };

	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.them_list_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		txtTitle.setText(R.string.them_title);
		imbMenu.setVisibility(View.GONE);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		listView = (ListView) findViewById(R.id.them_listView);
		listView.setAdapter(new ThemAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the theme already in use writes nothing, so the change flag is raised
				// only by a real change.
				if (position != THEMNUM) {
					// commit writes synchronously, so the values are stored before finish returns
					// to the previous screen.
					sPreferences.edit().putInt(Constants.THEM_STYLE, THEM_STYLES[position])
							.putInt(Constants.THEM_NUMBER, position)
							.putBoolean(Constants.THEM_STYLE_CHANGE, true).commit();
				}
				// RESULT_OK is set even when nothing changed, so the result code alone does not
				// tell whether the theme differs.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	private class ThemAdapter extends BaseAdapter {
		public int getCount() {
			// Row count follows THEM_STYLES, so the name and colour arrays must be at least as
			// long.
			return THEM_STYLES.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = LayoutInflater.from(ThemListActivity.this).inflate(R.layout.them_item_view, null);
			vi.findViewById(R.id.them_item_color).setBackgroundColor(THEM_COLORS[position]);
			((TextView) vi.findViewById(R.id.them_item_name)).setText(THEM_NAMES[position]);
			// INVISIBLE rather than GONE keeps the marker's space, so every row lines up whether
			// or not it is current.
			vi.findViewById(R.id.them_item_now).setVisibility(position == THEMNUM ? View.VISIBLE : View.INVISIBLE);
			return vi;
		}
	}
}
