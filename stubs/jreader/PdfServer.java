package jreader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the jReader issue download server (the library's downloadBaseURL), which cannot be
 * had. It answers GET /<path> with the file <folder>/<path> as application/pdf with its
 * Content-Length, and 404 when there is none. A library whose downloadBaseURL is
 * http://127.0.0.1:<port>/ fetches issue <uid> as <folder>/<uid>/document.pdf.
 * Start: java -cp <classes> jreader.PdfServer <port> <folder>
 */
public class PdfServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("PdfServer on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
	}

	/**
	 * Starts serving folder on 127.0.0.1:port; stop it with stop(0).
	 */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
				boolean found = file.isFile() && file.getPath().startsWith(folder.getCanonicalPath() + File.separator);
				if (!found || !"GET".equals(exchange.getRequestMethod())) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", "application/pdf");
				exchange.sendResponseHeaders(200, file.length());
				OutputStream out = exchange.getResponseBody();
				Files.copy(file.toPath(), out);
				out.close();
			}
		});
		server.start();
		return server;
	}
}
