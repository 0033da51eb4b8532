/*
 * Stand-in for the jReader issue download server (the library's downloadBaseURL), which cannot be
 * had. It answers GET /<path> with the file <folder>/<path> as application/pdf with its
 * Content-Length, and 404 when there is none. A library whose downloadBaseURL is
 * http://127.0.0.1:<port>/ fetches issue <uid> as <folder>/<uid>/document.pdf.
 *
 * Start: java -cp target/classes jreader.PdfServer PORT FOLDER
 */
package jreader;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.LocalHttpServer;

public class PdfServer extends LocalHttpServer {

	private final File folder;

	public PdfServer(int port, File folder) throws IOException {
		super(port, "/");
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		new PdfServer(Integer.parseInt(args[0]), new File(args[1])).start();
		System.out.println("PdfServer on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
		boolean found = file.isFile() && file.getPath().startsWith(folder.getCanonicalPath() + File.separator);
		if (!found || !"GET".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, 200, "application/pdf", Files.readAllBytes(file.toPath()));
	}
}
