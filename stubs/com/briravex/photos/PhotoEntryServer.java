/*
 * Replacement for the photo entry server that ProfilePhotosDownloader names (gone): a JDK
 * HttpServer on 127.0.0.1 with an ephemeral port, reached through the JVM's proxy settings
 * (http.proxyHost / http.proxyPort, set by useAsProxy), so the code's URL stays as written. For a
 * user name it holds, /data/entry/api/user/NAME answers the entry JSON with its thumbnail
 * location, /thumbs/NAME/... serves the image; anything else is 404.
 */
package com.briravex.photos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoEntryServer {
	private static final String ENTRY_PATH = "/data/entry/api/user/";
	private static final String THUMBS_PATH = "/thumbs/";

	private final Map<String, byte[]> iPhotos = new ConcurrentHashMap<String, byte[]>();
	private final HttpServer iServer;

	public PhotoEntryServer() throws IOException {
		iServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		iServer.createContext("/", this::handle);
		iServer.start();
	}

	/** The user's thumbnail, as image file bytes (e.g. PNG). */
	public void putPhoto(String user, byte[] image) { iPhotos.put(user, image); }

	/** Points the JVM's plain HTTP proxy at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(iServer.getAddress().getPort()));
	}

	public void stop() { iServer.stop(0); }

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		byte[] body = null;
		String type = "application/json";
		if (path.startsWith(ENTRY_PATH) && iPhotos.containsKey(path.substring(ENTRY_PATH.length()))) {
			String user = path.substring(ENTRY_PATH.length());
			body = String.format("{\"entry\":{\"gphoto$thumbnail\":{\"$t\":\"http://%s%s%s/s64-c/photo.png\"}}}", host, THUMBS_PATH, user).getBytes("UTF-8");
		} else if (path.startsWith(THUMBS_PATH)) {
			body = iPhotos.get(path.substring(THUMBS_PATH.length()).split("/")[0]);
			type = "image/png";
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream stream = exchange.getResponseBody()) { stream.write(body); }
		}
		exchange.close();
	}
}
