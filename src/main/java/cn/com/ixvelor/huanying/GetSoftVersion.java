/*
 * Returns the versionName that the package manager reports for the context's own package, or an
 * empty string when that package lookup throws NameNotFoundException.
 */
package cn.com.ixvelor.huanying;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 读取清单文件中的版本名称
 */
public class GetSoftVersion {
	private Context mContext;

	public GetSoftVersion(Context context) {
		mContext = context;
	}

	public String getVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
