package stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * The stub API server's endpoints by method and path (the path ignores case, as the shop servers'
 * routing does, and the host is not part of it: every host serves every path).
 */
public final class Routes {

	/** One endpoint: computes its answer from the store and the request. */
	public interface Endpoint {
		Reply handle(Req req) throws Exception;
	}

	private final Map<String, Endpoint> endpoints = new HashMap<>();

	public void get(String path, Endpoint endpoint) {
		add("GET", path, endpoint);
	}

	public void post(String path, Endpoint endpoint) {
		add("POST", path, endpoint);
	}

	/** GET and POST alike, for paths the app calls with either. */
	public void any(String path, Endpoint endpoint) {
		add("GET", path, endpoint);
		add("POST", path, endpoint);
	}

	private void add(String method, String path, Endpoint endpoint) {
		if (endpoints.put(method + " " + path.toLowerCase(), endpoint) != null) {
			throw new IllegalStateException("stub server: " + method + " " + path + " registered twice");
		}
	}

	Endpoint find(String method, String path) {
		return endpoints.get(method + " " + path.toLowerCase());
	}

	boolean knows(String path) {
		return find("GET", path) != null || find("POST", path) != null;
	}
}
