package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the shop's HTTP API servers (every host under .example that the app names): one
 * process serving them all on 127.0.0.1, port 80 (http) and 443 (https). The app reaches it through
 * settings only: stubs/hosts maps the hosts to 127.0.0.1 (-Djdk.net.hosts.file) and
 * stubs/server/truststore.p12 trusts its self-signed certificate (-Djavax.net.ssl.trustStore,
 * password changeit); see stubs.argLine in pom.xml. stubs/server/make-stores.sh made keystore.p12
 * and truststore.p12 with keytool (genkeypair RSA 2048 with every hosts-file name as a SAN,
 * exportcert, importcert); run it again after adding a host to stubs/hosts.
 *
 * Records live in memory (Store), seeded from stubs/server/data.json; tokens in Auth.
 *
 * Adding endpoints: one class per resource (the /api/<Resource>/ part of the path), e.g.
 * <pre>
 * public final class UsersApi {
 *     static void register(Routes routes) {
 *         routes.get("/api/Users/GetUserInfo", UsersApi::getUserInfo);
 *     }
 *     static Reply getUserInfo(Req req) {
 *         Map&lt;String, Object&gt; user = req.user();          // Bearer token's user, or null
 *         if (user == null) {
 *             return Reply.unauthorized();                  // 401 where the app handles it
 *         }
 *         return Reply.json(Store.find("Users", "userId", req.param("UserId")));
 *     }
 * }
 * </pre>
 * registered with one line in {@link #register}. Each answer is computed from the Store and the
 * request (Req: query, form and JSON parameters; Store: find/where/filter, nextId, add, update,
 * delete, page), in the shape its caller parses (Reply: json, resultMessage, resultData).
 * Unregistered paths get 404. Each request runs holding Store.LOCK.
 *
 * Tests: {@code StubServer.ensureStarted()} once (idempotent), {@code Store.reset()} before each
 * test, then set up cases through Store (add a record, clear a table) and Auth (issue, revoke).
 * The store is this JVM's, in this class loader: if the ports are already served by another
 * process (or another class loader, e.g. a second Robolectric sandbox), ensureStarted() returns
 * false and uses that server, and changing the store from here throws.
 *
 * By itself: {@code java -cp <test classes>:<gson> stubserver.StubServer} (as root, for the ports).
 */
public final class StubServer {

	/** stubs/server, where data.json and the key store are (the working directory is the repository root). */
	static final Path DIR = Path.of(System.getProperty("stubserver.dir", "stubs/server"));

	private static final String HOST = "127.0.0.1";
	private static final String STORE_PASSWORD = "changeit";

	private static HttpServer http;
	private static boolean foreign;
	private static boolean log = Boolean.getBoolean("stubserver.log");

	private StubServer() {
	}

	/** Every endpoint class, one line each. */
	private static void register(Routes routes) {
		TokenApi.register(routes);
		VersionApi.register(routes);
		IndexApi.register(routes);
		MessageApi.register(routes);
		PmsApi.register(routes);
		ArticleApi.register(routes);
		DesignerApi.register(routes);
		DownloadApi.register(routes);
		CategoryApi.register(routes);
		GeneralsApi.register(routes);
		UsersApi.register(routes);
		SmsverifyApi.register(routes);
		CustomerServiceApi.register(routes);
		UsersBankApi.register(routes);
		ProfitcashApi.register(routes);
		MoneyApi.register(routes);
		AcouponApi.register(routes);
		GoodsApi.register(routes);
		StoreApi.register(routes);
		UsersAddrApi.register(routes);
		GoodsDetailApi.register(routes);
		NGoodsApi.register(routes);
		GoodsComplaintsApi.register(routes);
		ShopCartApi.register(routes);
		CheckoutApi.register(routes);
		NOrdersApi.register(routes);
		RepairsApi.register(routes);
		CustomizeApi.register(routes);
		SubscribeApi.register(routes);
		FavoriteApi.register(routes);
		InvitecodeApi.register(routes);
		XspaceApi.register(routes);
		ReportApi.register(routes);
		CorpDepartmentApi.register(routes);
		CorpEmployeeApi.register(routes);
		PromotionApi.register(routes);
		DistroApi.register(routes);
	}

	/**
	 * Starts the server once per JVM and returns true; returns false when another process (or
	 * class loader) already serves ports 80 and 443, whose server is then used as it is.
	 */
	public static synchronized boolean ensureStarted() {
		if (http != null) {
			return true;
		}
		if (foreign) {
			return false;
		}
		try {
			start();
			return true;
		} catch (BindException e) {
			if (!listening(80)) {
				throw new IllegalStateException("stub server: cannot bind 127.0.0.1:80 and 443 (run as root)", e);
			}
			foreign = true;
			return false;
		} catch (Exception e) {
			throw new IllegalStateException("stub server: cannot start", e);
		}
	}

	/** Starts the server and keeps running until the process is stopped. */
	public static void main(String[] args) throws InterruptedException {
		log = true;
		if (!ensureStarted()) {
			System.err.println("stub server: ports 80/443 are already served by another process");
			System.exit(1);
		}
		System.out.println("stub server: http://127.0.0.1:80 and https://127.0.0.1:443 serve the hosts in stubs/hosts");
		new CountDownLatch(1).await();
	}

	/** Throws when the running server is another process's, whose store this one cannot reach. */
	static void checkStoreReachesServer() {
		if (foreign) {
			throw new IllegalStateException("stub server: ports 80/443 are served by another process or class loader;"
					+ " its store cannot be changed from here (stop that server first)");
		}
	}

	private static void start() throws Exception {
		Routes routes = new Routes();
		register(routes);
		Store.reset();
		SSLContext tls = SSLContext.getInstance("TLS");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(DIR.resolve("keystore.p12"))) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, STORE_PASSWORD.toCharArray());
		tls.init(keyManagers.getKeyManagers(), null, null);

		ExecutorService workers = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		HttpServer plain = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
		HttpsServer secure;
		try {
			secure = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
		} catch (IOException e) {
			plain.stop(0);
			throw e;
		}
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer server : new HttpServer[] {plain, secure}) {
			server.createContext("/", exchange -> handle(routes, exchange));
			server.setExecutor(workers);
		}
		// Started from a daemon thread, the servers' dispatcher threads are daemons too: a test
		// JVM ends when its tests do; main() waits by itself.
		Thread starter = new Thread(() -> {
			plain.start();
			secure.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
		http = plain;
	}

	private static void handle(Routes routes, HttpExchange exchange) throws IOException {
		try {
			Req req = new Req(exchange);
			Routes.Endpoint endpoint = routes.find(req.method, req.path);
			Reply reply;
			if (endpoint != null) {
				synchronized (Store.LOCK) {
					reply = endpoint.handle(req);
				}
			} else if (routes.knows(req.path)) {
				reply = Reply.json(405, Map.of("Message", "The requested resource does not support http method '" + req.method + "'."));
			} else {
				reply = Reply.notFound(req.path);
			}
			if (log) {
				System.out.println(req.method + " " + req.host + exchange.getRequestURI() + " -> " + reply.status);
			}
			reply.send(exchange);
		} catch (Exception e) {
			e.printStackTrace();
			Reply.json(500, Map.of("Message", "An error has occurred.", "ExceptionMessage", String.valueOf(e))).send(exchange);
		} finally {
			exchange.close();
		}
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(HOST, port), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
