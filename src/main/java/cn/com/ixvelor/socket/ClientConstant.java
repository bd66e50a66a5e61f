/*
 * Supplies the file server's host and port by reading app resources on each call, so the stored
 * Context must stay valid for as long as the object is used.
 */
package cn.com.ixvelor.socket;

import android.content.Context;

import cn.com.ixvelor_suishoupai.R;

/**
 * 文件服务器地址和端口，取自资源socket_ip、socket_port
 */
public class ClientConstant {
	private Context mContext;

	public ClientConstant(Context context) {
		mContext = context;
	}

	public String getServerip() {
		return mContext.getString(R.string.socket_ip);
	}

	/**
	 * Read from an integer resource rather than a string, so callers get the port number ready for
	 * a socket.
	 */
	public int getPort() {
		return mContext.getResources().getInteger(R.integer.socket_port);
	}
}
