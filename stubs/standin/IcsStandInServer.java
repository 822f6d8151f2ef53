/*
 * Stand-in for the ICS account and subscription service (the REST service that
 * com.dorrovel.bestpractice.ics.IcsRequest calls). A plain HTTP server on 127.0.0.1 that keeps
 * its accounts in memory for as long as it runs:
 *   createIdentity   makes an account (202 when the e-mail already has one, as the app expects);
 *   authenticate     accepts an account's e-mail and password, refuses anything else (401);
 *   authoriseFull    grants nothing (403);
 *   redeemAccessCode refuses every code (403);
 *   subscribe        is accepted (200) and grants nothing.
 * Requests are GETs of <base URL><method>?<query>, as IcsRequest builds them; the method is the
 * last path segment, so any base path works. Each request is logged (passwords masked).
 *
 * Start: java stubs/standin/IcsStandInServer.java [port]   (port also from -Dics.port; default 8090)
 * and point the app at it with the system property bp.ics.base_url=http://127.0.0.1:<port>/
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IcsStandInServer {

	private static class Account {
		String id;
		String password;
	}

	private final Map<String, Account> mAccounts = new ConcurrentHashMap<String, Account>();
	private final Map<String, String> mSessions = new ConcurrentHashMap<String, String>();
	private HttpServer mServer;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ics.port", 8090);
		new IcsStandInServer().start(port);
		System.out.println("ICS stand-in listening on http://127.0.0.1:" + port + "/");
	}

	public void start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		log(method, query);

		int status;
		String body;
		switch (method) {
		case "createIdentity":
			if (isEmpty(query.get("username")) || isEmpty(query.get("password"))) {
				status = 400;
				body = message("username and password are required");
			} else {
				Account account = new Account();
				account.id = UUID.randomUUID().toString();
				account.password = query.get("password");
				if (mAccounts.putIfAbsent(query.get("username").toLowerCase(), account) != null) {
					status = 202;
					body = message("an identity with this username already exists");
				} else {
					status = 200;
					body = session(query.get("username"), account);
				}
			}
			break;
		case "authenticate":
			Account account = query.get("username") == null ? null : mAccounts.get(query.get("username").toLowerCase());
			if (account == null || !account.password.equals(query.get("password"))) {
				status = 401;
				body = message("invalid username or password");
			} else {
				status = 200;
				body = session(query.get("username"), account);
			}
			break;
		case "authoriseFull":
		case "redeemAccessCode":
		case "subscribe":
			if (query.get("icsSessionId") == null || !mSessions.containsKey(query.get("icsSessionId"))) {
				status = 401;
				body = message("no such session");
			} else if ("subscribe".equals(method)) {
				status = 200;
				body = "{}";
			} else if ("authoriseFull".equals(method)) {
				status = 403;
				body = message("no access to " + query.get("definition"));
			} else {
				status = 403;
				body = message("invalid access code");
			}
			break;
		default:
			status = 404;
			body = message("unknown method " + method);
		}

		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
		System.out.println("ICS stand-in: " + method + " -> " + status);
	}

	/** The keys authenticate and createIdentity answer with: id, forename, familyName, icsSessionId. */
	private String session(String username, Account account) {
		String sessionId = UUID.randomUUID().toString();
		mSessions.put(sessionId, username.toLowerCase());
		return "{\"id\":\"" + account.id + "\",\"forename\":\"\",\"familyName\":\"\",\"icsSessionId\":\"" + sessionId + "\"}";
	}

	private static String message(String text) {
		return "{\"message\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void log(String method, Map<String, String> query) {
		Map<String, String> shown = new LinkedHashMap<String, String>(query);
		if (shown.containsKey("password")) {
			shown.put("password", "***");
		}
		System.out.println("ICS stand-in: " + method + " " + shown);
	}
}
