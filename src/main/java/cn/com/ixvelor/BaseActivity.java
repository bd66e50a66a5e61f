/*
 * Base activity that reads the saved theme style id and theme number from the private "them"
 * preferences and applies that style on creation, so every subclass opens in the chosen theme.
 */
package cn.com.ixvelor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.com.ixvelor_suishoupai.R;

public class BaseActivity extends Activity {
	/**
	 * set theme
	 */
	public SharedPreferences sPreferences;
	/**
	 * Static, so all activities share them; each onCreate overwrites both, and they stay -1 until
	 * the first activity is created.
	 */
	public static int THEMEID = -1;
	public static int THEMNUM = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * get theme style
		 */
		sPreferences = getSharedPreferences("them", Activity.MODE_PRIVATE);
		THEMEID = sPreferences.getInt("them_style", R.style.titlebarstyle);
		THEMNUM = sPreferences.getInt("them_number", 0);

		// setTheme runs before super.onCreate so the style is in place before any views are built.
		setTheme(THEMEID);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
