// Stand-in for the Baidu map SDK's BMapManager (no registry here serves the SDK). There is no key
// here, so init answers the key check as refused (error 300, the SDK's code for a refused key),
// on the calling thread, and returns true as the SDK does once the engine is up.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public static final int PERMISSION_REFUSED = 300;

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_REFUSED);
		}
		return true;
	}

	public void destroy() {
	}
}
