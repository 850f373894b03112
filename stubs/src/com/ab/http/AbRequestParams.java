/*
 * Stand-in for AndBase's AbRequestParams: the form fields of one request, in the order they were put.
 */
package com.ab.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbRequestParams {

	/** The fields; a null value is not kept, so it is not sent. */
	final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	/** The form as a=1&b=2, names and values URL-encoded (UTF-8). */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
