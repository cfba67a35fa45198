package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request to the stub API server (stand-in for the shop servers' request binding): method,
 * host, path, headers, and its parameters from the query string, a form body and the top-level
 * members of a JSON object body, in that order. Parameter names ignore case, as the servers'
 * binding does (UserId and userId are one name). Multipart bodies are not parsed yet.
 */
public final class Req {

	public final String method;
	/** The Host header without its port, e.g. "api.mall.example". */
	public final String host;
	public final String path;
	public final HttpExchange exchange;

	private final byte[] body;
	private final Map<String, List<String>> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private JsonElement json;

	Req(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		this.method = exchange.getRequestMethod().toUpperCase();
		String hostHeader = exchange.getRequestHeaders().getFirst("Host");
		this.host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
		this.path = exchange.getRequestURI().getPath();
		try (InputStream in = exchange.getRequestBody()) {
			this.body = in.readAllBytes();
		}
		addForm(exchange.getRequestURI().getRawQuery());
		String type = contentType();
		String text = type.startsWith("multipart/") ? "" : body().trim();
		if (type.startsWith("application/x-www-form-urlencoded")) {
			addForm(text);
		} else if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
			try {
				json = JsonParser.parseString(text);
			} catch (RuntimeException e) {
				json = null;
			}
			if (json != null && json.isJsonObject()) {
				for (Map.Entry<String, JsonElement> member : ((JsonObject) json).entrySet()) {
					JsonElement value = member.getValue();
					add(member.getKey(), value.isJsonNull() ? null
							: value.isJsonPrimitive() ? value.getAsString() : value.toString());
				}
			}
		}
	}

	/** The first value of a parameter, or null when the request has none. */
	public String param(String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/** The first value of a parameter, or fallback when the request has none. */
	public String param(String name, String fallback) {
		String value = param(name);
		return value == null ? fallback : value;
	}

	/** Every value of a parameter (a=1&a=2), in order. */
	public List<String> params(String name) {
		List<String> values = params.get(name);
		return values == null ? Collections.emptyList() : values;
	}

	/** A parameter as an int, or fallback when it is missing or no whole number. */
	public int intParam(String name, int fallback) {
		return toInt(param(name), fallback);
	}

	/** The body parsed as JSON (object or array), or null when it is none. */
	public JsonElement json() {
		return json;
	}

	/** The body as UTF-8 text. */
	public String body() {
		return new String(body, StandardCharsets.UTF_8);
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	public String contentType() {
		String type = header("Content-Type");
		return type == null ? "" : type.toLowerCase();
	}

	/** The user whose Bearer token came with the request; null for none, unknown or a client token. */
	public Map<String, Object> user() {
		return Auth.user(this);
	}

	/** The Bearer token's record (a user's or the client's), or null when missing or unknown. */
	public Auth.Token token() {
		return Auth.token(this);
	}

	static int toInt(String text, int fallback) {
		if (text == null) {
			return fallback;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private void addForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			add(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private void add(String name, String value) {
		params.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
