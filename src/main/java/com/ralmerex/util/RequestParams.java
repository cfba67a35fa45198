package com.ralmerex.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query-string parameters: toString() gives "k1=v1&k2=v2" in the order they were put, for
 * appending after "?". Values go in as given (not URL-encoded).
 */
public class RequestParams {

	private Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
