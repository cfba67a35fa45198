package com.ralmerex.util;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query-string parameters: toString() gives "k1=v1&k2=v2" in the order they were put, for
 * appending after "?". Values go as Android's HTTP stack sends a URL: spaces and characters outside
 * ASCII percent-encoded in UTF-8 (so a keyword in Chinese reaches the server), the rest, an
 * encoding a caller already made (%20) among it, as it is.
 */
public class RequestParams {

	private static final String UNSAFE = "\"<>`{}|\\^";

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
			sb.append(entry.getKey()).append('=');
			for (byte b : String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8)) {
				int c = b & 0xff;
				if (c <= ' ' || c >= 0x7f || UNSAFE.indexOf(c) >= 0) {
					sb.append('%').append(String.format("%02X", c));
				} else {
					sb.append((char) c);
				}
			}
		}
		return sb.toString();
	}
}
