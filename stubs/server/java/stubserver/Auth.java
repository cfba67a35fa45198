package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * Stand-in for the shop servers' OAuth token store: the tokens that /token (TokenApi) issued, each
 * either a client token (client_credentials) or a user's (password), and the lookup of a
 * request's "Authorization: Bearer <token>". Tokens do not expire; Store.reset() forgets them all,
 * and {@link #revoke} forgets one (a test's "expired token").
 */
public final class Auth {

	/** An issued token pair; userId is null for a client token. */
	public static final class Token {
		public final String accessToken;
		public final String refreshToken;
		public final Object userId;

		Token(String accessToken, String refreshToken, Object userId) {
			this.accessToken = accessToken;
			this.refreshToken = refreshToken;
			this.userId = userId;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Token> byAccess = new HashMap<>();
	private static final Map<String, Token> byRefresh = new HashMap<>();

	private Auth() {
	}

	/** Issues a token pair for a user record ("Users" table), or a client token for null. */
	public static Token issue(Map<String, Object> user) {
		synchronized (Store.LOCK) {
			StubServer.checkStoreReachesServer();
			Token token = new Token(random(), random(), user == null ? null : user.get("userId"));
			byAccess.put(token.accessToken, token);
			byRefresh.put(token.refreshToken, token);
			return token;
		}
	}

	/** Takes a refresh token: forgets it and returns what it was issued with, or null when unknown. */
	static Token takeRefresh(String refreshToken) {
		synchronized (Store.LOCK) {
			return refreshToken == null ? null : byRefresh.remove(refreshToken);
		}
	}

	/** The request's Bearer token, or null when it has none or an unknown one. */
	public static Token token(Req req) {
		String header = req.header("Authorization");
		if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
			return null;
		}
		synchronized (Store.LOCK) {
			return byAccess.get(header.substring(7).trim());
		}
	}

	/** The "Users" record of the request's Bearer token; null for none, unknown or a client token. */
	public static Map<String, Object> user(Req req) {
		Token token = token(req);
		return token == null || token.userId == null ? null : Store.find("Users", "userId", token.userId);
	}

	/** Forgets an access token, as if it had expired: requests with it then get 401. */
	public static void revoke(String accessToken) {
		synchronized (Store.LOCK) {
			byAccess.remove(accessToken);
		}
	}

	static void reset() {
		byAccess.clear();
		byRefresh.clear();
	}

	private static String random() {
		byte[] bytes = new byte[24];
		RANDOM.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}
}
