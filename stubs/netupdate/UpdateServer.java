/*
 * Stand-in for the netupdate server the update client talks to (the real one cannot be had). It is
 * a plain HTTP server on 127.0.0.1 that answers the client's requests under /nu: hello, updates,
 * download, processed, completed, failed, rpc-result, upload and goodbye. It offers the component
 * packages found in a folder, NAME.component.zip, each zip holding the files of the component
 * folder NAME.component (Info.plist first of all). A device is offered the packages it has not
 * reported completed to this server since it started. It serves no licence.
 *
 * Start: java netupdate.UpdateServer PORT FOLDER
 */
package netupdate;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import standin.LocalHttpServer;

public class UpdateServer extends LocalHttpServer {

	private static final String SUFFIX = ".component.zip";

	private final File folder;
	private int sessionCount;
	/** update-id -> subscription id of the device */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** update-id -> packages offered in that session */
	private final Map<String, Set<String>> offered = new HashMap<String, Set<String>>();
	/** subscription id -> packages the device reported completed */
	private final Map<String, Set<String>> installed = new HashMap<String, Set<String>>();

	public UpdateServer(int port, File folder) throws IOException {
		super(port, "/nu/");
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: UpdateServer PORT FOLDER");
			System.exit(2);
		}
		new UpdateServer(Integer.parseInt(args[0]), new File(args[1])).start();
		System.out.println("netupdate stand-in on http://127.0.0.1:" + args[0] + "/nu serving " + args[1]);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String action = exchange.getRequestURI().getPath().substring("/nu/".length());
			String uuid = queryValue(exchange.getRequestURI().getRawQuery(), "uuid");
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (action.equals("download")) {
				File file = packageFile(uuid);
				if (file == null) {
					send(exchange, 404, "text/xml", exception("not-found", "no package " + uuid));
				} else {
					send(exchange, 200, "application/zip", Files.readAllBytes(file.toPath()));
				}
				return;
			}
			String answer;
			if (action.equals("hello")) {
				answer = hello(body);
			} else if (action.equals("updates")) {
				answer = updates(body);
			} else if (action.equals("completed")) {
				completed(uuid);
				answer = "<ok/>";
			} else if (action.equals("goodbye")) {
				goodbye(body);
				answer = "<goodbye/>";
			} else {
				// processed, failed, rpc-result and upload need no more than an answer
				answer = "<ok/>";
			}
			send(exchange, 200, "text/xml", answer.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 200, "text/xml", exception("server-error", String.valueOf(e.getMessage())));
		}
	}

	private synchronized String hello(byte[] body) throws Exception {
		Element subscription = (Element) parse(body).getElementsByTagName("subscription").item(0);
		String updateId = "U" + (++sessionCount);
		sessions.put(updateId, subscription.getAttribute("id"));
		offered.put(updateId, new HashSet<String>());
		return "<hello update-id=\"" + updateId + "\"><device type=\"android\"/></hello>";
	}

	/**
	 * One phase with a download for each package the device lacks and was not yet offered in
	 * this session; no phase once everything was offered, which ends the client's loop.
	 */
	private synchronized String updates(byte[] body) throws Exception {
		String updateId = parse(body).getAttribute("update-id");
		String subscription = sessions.get(updateId);
		if (subscription == null)
			return new String(exception("unknown-update", "no session " + updateId), "UTF-8");
		StringBuilder phase = new StringBuilder();
		for (String name : packageNames()) {
			if (installedBy(subscription).contains(name) || !offered.get(updateId).add(name))
				continue;
			File file = new File(folder, name + SUFFIX);
			long unzipped = 0;
			ZipFile zip = new ZipFile(file);
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
				unzipped += Math.max(0, e.nextElement().getSize());
			zip.close();
			phase.append("<download uuid=\"").append(updateId).append('-').append(name)
					.append("\" package-name=\"").append(name).append("\" display-name=\"").append(name)
					.append("\" size=\"").append(file.length()).append("\">")
					.append("<iphone-file location=\"components\" name=\"").append(name)
					.append(".component\" install-style=\"zip\" unzipped-size=\"").append(unzipped)
					.append("\"/></download>");
		}
		if (phase.length() == 0)
			return "<updates/>";
		return "<updates><phase name=\"install\">" + phase + "</phase></updates>";
	}

	private synchronized void completed(String uuid) {
		int dash = uuid == null ? -1 : uuid.indexOf('-');
		String subscription = dash < 0 ? null : sessions.get(uuid.substring(0, dash));
		if (subscription != null)
			installedBy(subscription).add(uuid.substring(dash + 1));
	}

	private synchronized void goodbye(byte[] body) throws Exception {
		String updateId = parse(body).getAttribute("update-id");
		sessions.remove(updateId);
		offered.remove(updateId);
	}

	private Set<String> installedBy(String subscription) {
		Set<String> set = installed.get(subscription);
		if (set == null) {
			set = new HashSet<String>();
			installed.put(subscription, set);
		}
		return set;
	}

	/** names of the packages in the folder, sorted; only names that are safe in a URL */
	private List<String> packageNames() {
		List<String> names = new ArrayList<String>();
		String[] files = folder.list();
		if (files != null) {
			Arrays.sort(files);
			for (String file : files) {
				String name = file.substring(0, Math.max(0, file.length() - SUFFIX.length()));
				if (file.endsWith(SUFFIX) && name.matches("[A-Za-z0-9._]+"))
					names.add(name);
			}
		}
		return names;
	}

	private File packageFile(String uuid) {
		int dash = uuid == null ? -1 : uuid.indexOf('-');
		String name = dash < 0 ? null : uuid.substring(dash + 1);
		return name != null && packageNames().contains(name) ? new File(folder, name + SUFFIX) : null;
	}

	private static Element parse(byte[] body) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body)).getDocumentElement();
	}

	/** the client joins query pairs with ';' */
	private static String queryValue(String query, String key) throws IOException {
		if (query != null) {
			for (String pair : query.split(";")) {
				if (pair.startsWith(key + "="))
					return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	private static byte[] exception(String name, String text) throws IOException {
		String safe = text.replace("&", "&amp;").replace("<", "&lt;");
		return ("<exception name=\"" + name + "\"><text>" + safe + "</text></exception>").getBytes("UTF-8");
	}
}
