/*
 * Stand-in for the framework's third-party subscription servers, which refuse every login and
 * every validation (no account exists on them):
 *   the SelveVio REST server (SelveVioAuthenticateUserTask, SelveVioAuthoriseIssuesTask):
 *     POST <base>/<publication code>/authenticate/  answers {"status":401,"message":...};
 *     POST <base>/<publication code>/authorise/     answers {"issues":[...each {"status":401,"issue":id}]};
 *   the Dovetail SOAP service (DovetailSubscriptionValidationTask):
 *     POST /dovetail (checkUserCredentials)  answers the status code 401 as its return value.
 * A plain HTTP server on 127.0.0.1; each request is logged (the Authorization header and the
 * password argument masked).
 *
 * Start: java stubs/standin/SubscriptionStandInServer.java [port]   (port also from
 * -Dsubscription.port; default 8091), and point the app at it with the system properties
 * appstudio.subscription.api_url=http://127.0.0.1:<port>/selvevio/ and
 * appstudio.dovetail.url=http://127.0.0.1:<port>/dovetail
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscriptionStandInServer {

	private static final String REFUSED = "401";
	private static final Pattern ISSUE_ID = Pattern.compile("\"issueId\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private HttpServer mServer;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("subscription.port", 8091);
		new SubscriptionStandInServer().start(port);
		System.out.println("Subscription stand-in listening on http://127.0.0.1:" + port + "/");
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
		String body = read(exchange.getRequestBody());
		System.out.println("[subscription stand-in] " + exchange.getRequestMethod() + " " + path + " "
				+ body.replaceAll("<arg2>[^<]*</arg2>", "<arg2>***</arg2>"));

		if (body.contains("checkUserCredentials")) {
			reply(exchange, "text/xml; charset=utf-8",
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
							+ "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
							+ "<ns2:checkUserCredentialsResponse xmlns:ns2=\"http://webservices.subscriptions.example/\">"
							+ "<return>" + REFUSED + "</return></ns2:checkUserCredentialsResponse></S:Body></S:Envelope>");
		} else if (path.endsWith("/authenticate/") || path.endsWith("/authenticate")) {
			reply(exchange, "application/json",
					"{\"status\":" + REFUSED + ",\"message\":\"The e-mail address or password is not recognised.\"}");
		} else if (path.endsWith("/authorise/") || path.endsWith("/authorise")) {
			StringBuilder issues = new StringBuilder();
			Matcher matcher = ISSUE_ID.matcher(body);
			while (matcher.find()) {
				issues.append(issues.length() == 0 ? "" : ",").append("{\"status\":").append(REFUSED)
						.append(",\"issue\":\"").append(matcher.group(1)).append("\"}");
			}
			reply(exchange, "application/json", "{\"issues\":[" + issues + "]}");
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
