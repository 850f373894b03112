/*
 * Stand-in for AndBase's AbStringHttpResponseListener: the callbacks of a form post whose answer is
 * read as text. AbHttpUtil calls them on the main thread: onStart, then onSuccess or onFailure,
 * then onFinish.
 */
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	public void onStart() {
	}

	/** A 2xx answer with its body. */
	public void onSuccess(int statusCode, String content) {
	}

	/** Any other answer (statusCode 0 when none came); content is the body or null. */
	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}
}
