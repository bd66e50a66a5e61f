/*
 * Static helpers for phone calls, network status, date and time strings, JSON mapping and
 * dp-to-pixel conversion, plus an instance method that downloads a URL to a file. Each date helper
 * builds a new SimpleDateFormat in the default time zone, so no formatter is shared between
 * threads.
 */
package cn.com.ixvelor.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具
 */
public class Gongju {

	/**
	 * 拨打电话
	 */
	public static void callTel(Context context, String tel, String toastStr) {
		Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
		// ACTION_CALL dials at once and needs the CALL_PHONE permission; a non-Activity context
		// would also need FLAG_ACTIVITY_NEW_TASK to start it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		context.startActivity(intent);
	}

	/**
	 * 网络是否连通
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型(接入点名称，没有时为网络类型名)，小写
	 */
	public static String netType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		// Prefers the extra info, which on mobile networks usually holds the access point name,
		// and falls back to the type name; lowercasing lets callers compare against lowercase
		// constants.
		String type = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
		return type == null ? "" : type.toLowerCase();
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getSystemtime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String GetSystime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 以当前时间(到毫秒)作文件名
	 */
	public static String file_name() {
		// Yields 17 digits down to milliseconds, so two calls within the same millisecond return
		// the same name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/**
	 * 毫秒数转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String longtoString(String time) {
		// Long.valueOf throws NumberFormatException for null or non-numeric text.
		return longtoString(Long.valueOf(time));
	}

	public static String longtoString(Long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转为毫秒数
	 */
	public static String stringtoLong(String time) {
		try {
			// Text that does not parse gives "0", the epoch, instead of an exception reaching the
			// caller.
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * 毫秒数转为 yyyy-MM-dd HH:mm
	 */
	public static String getDateTimeByLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * Gson returns null for null or empty input and throws JsonSyntaxException for malformed JSON.
	 */
	public static <T> T JsonToBean(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 3dp at
		// density 1.5 is 4.5, plus 0.5 is 5.0, giving 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 下载文件到 dir+name
	 * @return 0 下载完成，1 文件已存在，-1 下载失败
	 */
	public int downFile(String urlStr, String dir, String name) {
		// dir and name are joined with no separator, so dir must end with one.
		File file = new File(dir + name);
		// Any existing file counts as done, without checking whether it is complete.
		if (file.exists()) {
			return 1;
		}
		try {
			new File(dir).mkdirs();
			// Network I/O blocks the calling thread, and Android rejects it on the main thread.
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so that a retry does not find it and return 1.
			file.delete();
			return -1;
		}
	}
}
