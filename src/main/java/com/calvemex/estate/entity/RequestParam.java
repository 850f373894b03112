/*
 * Request parameters pre-filled with mobileType 1 and systemType 3 on construction.
 */
package com.calvemex.estate.entity;

import com.ab.http.AbRequestParams;

/**
 * 带公共参数的请求参数
 */
public class RequestParam extends AbRequestParams{
	public RequestParam() {
		super();
		put("mobileType","1");
		put("systemType","3");
	}
}
