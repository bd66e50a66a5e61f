// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (no registry here serves afinal): the
// download callbacks the app overrides. The app subclasses it raw with onSuccess(File), so the
// success callback takes the downloaded File here.
package net.tsz.afinal.http;

import java.io.File;

/**
 * afinal's class also has onStart and onFailure, absent here.
 */
public abstract class AjaxCallBack<T> {
	public void onLoading(long count, long current) {
	}

	public void onSuccess(File t) {
	}
}
