// Stand-in for the Baidu map SDK's CloudManager (no registry here serves the SDK): the app only
// registers its listener and starts no cloud search, so init keeps the listener and destroy drops it.
package com.baidu.mapapi.cloud;

public class CloudManager {
	private static final CloudManager INSTANCE = new CloudManager();
	private CloudListener listener;

	public static CloudManager getInstance() {
		return INSTANCE;
	}

	public void init(CloudListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}
