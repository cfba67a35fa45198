package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One answer of the stub API server (stand-in for the shop servers' responses), in the shapes the
 * app parses: a bare object or array, ResultMessage, ResultData, an OAuth error, or 401/404.
 * Bodies are JSON in UTF-8 (Volley reads the charset from Content-Type).
 */
public final class Reply {

	public final int status;
	public final String body;
	/** A file's bytes (application/octet-stream) with its extra headers, sent instead of body; null for JSON. */
	private final byte[] bytes;
	private final Map<String, String> headers;

	private Reply(int status, String body) {
		this(status, body, null, null);
	}

	private Reply(int status, String body, byte[] bytes, Map<String, String> headers) {
		this.status = status;
		this.body = body;
		this.bytes = bytes;
		this.headers = headers;
	}

	/** A file's bytes (or a range of them) with extra headers such as Content-Range. */
	public static Reply bytes(int status, byte[] bytes, Map<String, String> headers) {
		return new Reply(status, "", bytes, headers);
	}

	/** 200 with a bare object or array: a record, a list of records, a Map or a JsonElement. */
	public static Reply json(Object body) {
		return json(200, body);
	}

	public static Reply json(int status, Object body) {
		return new Reply(status, Store.GSON.toJson(body));
	}

	/**
	 * 200 with a ResultMessage {type, content, data}: type "Success" or "Error" (or another word a
	 * caller checks). The app's ResultMessage.data is text: a String goes as it is, anything else
	 * (a record, a list) as its JSON text, null as null.
	 */
	public static Reply resultMessage(String type, String content, Object data) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("type", type);
		body.put("content", content);
		body.put("data", data == null || data instanceof String ? data : Store.GSON.toJson(data));
		return json(body);
	}

	/** 200 with a ResultData {success, message, data}; data stays JSON (object, array or value). */
	public static Reply resultData(boolean success, String message, Object data) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("success", success);
		body.put("message", message);
		body.put("data", data);
		return json(body);
	}

	/** 400 with an OAuth error {error, error_description}, as /token answers a refused grant. */
	public static Reply oauthError(String error, String description) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("error", error);
		body.put("error_description", description);
		return json(400, body);
	}

	/** 401 for a missing or unknown Bearer token where the endpoint needs one. */
	public static Reply unauthorized() {
		return json(401, Map.of("Message", "Authorization has been denied for this request."));
	}

	/** 404 for a path (or a record) nobody serves. */
	public static Reply notFound(String path) {
		return json(404, Map.of("Message", "No HTTP resource was found that matches the request URI '" + path + "'."));
	}

	void send(HttpExchange exchange) throws IOException {
		byte[] bytes = this.bytes != null ? this.bytes : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", this.bytes != null ? "application/octet-stream" : "application/json; charset=utf-8");
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				exchange.getResponseHeaders().set(header.getKey(), header.getValue());
			}
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
