/*
 * Stand-in for AndBase's AbFileHttpResponseListener: the callbacks of a download. AbHttpUtil calls
 * them on the main thread: onStart, then onSuccess with the saved file or onFailure, then onFinish.
 */
package com.ab.http;

import java.io.File;

public abstract class AbFileHttpResponseListener {

	public void onStart() {
	}

	/** A 2xx answer, its body saved in file. */
	public void onSuccess(int statusCode, File file) {
	}

	/** Any other answer (statusCode 0 when none came) or a file that could not be written. */
	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}
}
