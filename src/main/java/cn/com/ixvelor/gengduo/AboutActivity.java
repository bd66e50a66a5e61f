/*
 * About page. It sets up the title bar, hides the save button and fills in the version and hotline
 * text. The back area finishes the page with a slide animation.
 */
package cn.com.ixvelor.gengduo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.huanying.GetSoftVersion;
import cn.com.ixvelor_suishoupai.R;

/**
 * 关于：软件名称、版本和服务热线
 */
public class AboutActivity extends BaseActivity {
	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		txtTitle.setText(R.string.about_title);
		imbMenu.setVisibility(View.GONE);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish, it replaces the default exit animation.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// The hotline is read from login_user_info; an absent or empty value falls back to a fixed
		// number.
		String hotline = getSharedPreferences("login_user_info", Context.MODE_PRIVATE)
				.getString("hotline", "");
		if (hotline.equals("")) {
			hotline = "12319";
		}
		((TextView) findViewById(R.id.about_version)).setText("版本：" + new GetSoftVersion(this).getVersion());
		((TextView) findViewById(R.id.about_hotline)).setText("服务热线：" + hotline);
	}
}
