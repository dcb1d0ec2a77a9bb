/*
 * Uploads are only stored, never processed: every request gets an empty 200 reply, and the file
 * counter starts from the number of entries already in the folder.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the RUM server (in stubs/): listens on 127.0.0.1 at the given port, saves each POSTed
 * upload, gunzipped, as upload_1.json, upload_2.json ... in the given folder
 * (numbered on from the files there), prints a line for
 * each, and answers every other request with its Date header (the RUM clock sync reads it).
 * Run by hand: java stubs/server/RumServer.java PORT DIR
 */
public class RumServer {
	public static HttpServer start(int port, final File dir) throws IOException
	{
		dir.mkdirs();
		final AtomicInteger count = new AtomicInteger(dir.list().length);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				InputStream body = exchange.getRequestBody();
				if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
					body = new GZIPInputStream(body);
				}
				File file = new File(dir, "upload_" + count.incrementAndGet() + ".json");
				Files.copy(body, file.toPath());
				System.out.println("RUM server: saved " + file);
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("RUM server: listening on 127.0.0.1:" + args[0]);
	}
}
