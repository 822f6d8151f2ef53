/*
 * Stand-in for the content server (the host of the config JSON, the topic zips, the terms and
 * privacy pages and the forgot-password page). A plain HTTP server on 127.0.0.1 that serves a
 * content folder:
 *   /config.json            the folder's config.json; its "http://127.0.0.1:8089/" URLs are
 *                           rewritten to this server's own address when it runs on another port;
 *   /topics/<topic>.zip     the folder topics/<topic>/ zipped when asked for (entries relative to
 *                           the topic folder, so its issue.json lies at the zip's root);
 *   /forgot-password?email=<e-mail>   a page saying a reset e-mail was sent (nothing is sent);
 *   any other path          the file of that path in the content folder (terms.html, privacy.html,
 *                           topic files), with a Last-Modified header; 404 when there is none.
 * Each request is logged.
 *
 * Start: java stubs/standin/ContentServer.java [content folder] [port]
 *        (defaults: stubs/content and 8089)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
	private static final String DEFAULT_BASE = "http://127.0.0.1:8089/";

	private final File mContentDir;
	private final int mPort;
	private HttpServer mServer;

	public ContentServer(File contentDir, int port) {
		mContentDir = contentDir;
		mPort = port;
	}

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		System.out.println("Content server: " + mContentDir.getAbsolutePath() + " on " + getBaseUrl());
	}

	public void stop() {
		mServer.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		System.out.println("content: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		try {
			if (path.equals("/config.json")) {
				File file = new File(mContentDir, "config.json");
				String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				send(exchange, 200, "application/json", json.replace(DEFAULT_BASE, getBaseUrl())
						.getBytes(StandardCharsets.UTF_8), file.lastModified());
			} else if (path.equals("/forgot-password")) {
				String email = query(exchange, "email");
				String html = "<html><body><p>A password reset e-mail has been sent to "
						+ escape(email) + ".</p></body></html>";
				send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8), 0);
			} else if (path.startsWith("/topics/") && path.endsWith(".zip")) {
				File topicDir = resolve(path.substring(0, path.length() - ".zip".length()));
				if (topicDir == null || !topicDir.isDirectory()) {
					sendNotFound(exchange);
				} else {
					send(exchange, 200, "application/zip", zip(topicDir), latestModified(topicDir));
				}
			} else {
				File file = resolve(path);
				if (file == null || !file.isFile()) {
					sendNotFound(exchange);
				} else {
					send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()),
							file.lastModified());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), 0);
		}
	}

	/** The file of a request path inside the content folder; null for a path leading out of it. */
	private File resolve(String path) throws IOException {
		File file = new File(mContentDir, URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
		String base = mContentDir.getCanonicalPath();
		return file.getPath().equals(base) || file.getPath().startsWith(base + File.separator) ? file : null;
	}

	private static byte[] zip(File topicDir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		addToZip(zip, topicDir, "");
		zip.close();
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		java.util.Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				zip.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
				zip.closeEntry();
				addToZip(zip, child, prefix + child.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + child.getName()));
				zip.write(Files.readAllBytes(child.toPath()));
				zip.closeEntry();
			}
		}
	}

	private static long latestModified(File dir) {
		long latest = dir.lastModified();
		for (File child : dir.listFiles()) {
			latest = Math.max(latest, child.isDirectory() ? latestModified(child) : child.lastModified());
		}
		return latest;
	}

	private static String query(HttpExchange exchange, String name) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		return "";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String contentType(String name) {
		if (name.endsWith(".html")) {
			return "text/html; charset=utf-8";
		} else if (name.endsWith(".json")) {
			return "application/json";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".css")) {
			return "text/css";
		}
		return "application/octet-stream";
	}

	private static void sendNotFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), 0);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body, long lastModified)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (lastModified > 0) {
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(lastModified)));
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		if (!head) {
			out.write(body);
		}
		out.close();
	}

	public static void main(String[] args) throws IOException {
		File contentDir = new File(args.length > 0 ? args[0] : "stubs/content");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
		new ContentServer(contentDir, port).start();
	}
}
