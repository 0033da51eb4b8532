/*
 * Stand-in for the catalog server the Add-ons tab, the account screen and the activation screen
 * talk to (the real one, with its sign-in and billing services, cannot be had). It is a plain HTTP
 * server on 127.0.0.1 that answers under /catalog/<profile>/:
 * - products: the categories and products of a JSON data file, keeping the products that fit the
 *   request's os and lang, with this device's own state; the icons and description pages the file
 *   names are served under files/;
 * - create-account, authenticate-account, account-info, update-billing: accounts kept in memory,
 *   the password checked;
 * - buy (by account or by serial number), try, auto-renew: refused as unpaid, unless a test calls
 *   setAccepting(true). A free product is handed out without payment. It issues no licence.
 *   The data file's serial-numbers are keyed as the app sends them, XXXXXXXX-XXXXXXXX.
 * It reads the data file and writes its answers with the org.json that the Android platform jar holds.
 *
 * Start: java -cp target/classes:ANDROID_ALL_JAR catalog.CatalogServer PORT DATAFILE
 * (ANDROID_ALL_JAR: the org.robolectric android-all jar in ~/.m2/repository, for org.json)
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.LocalHttpServer;

public class CatalogServer extends LocalHttpServer {

	private final File dataFile;
	private volatile boolean accepting = false;
	/** account id -> its fields: password and billing details */
	private final Map<String, Map<String, Object>> accounts = new HashMap<String, Map<String, Object>>();
	/** authentication token -> account id */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** subscription id -> product id -> the fields that changed for that device */
	private final Map<String, Map<String, Map<String, Object>>> devices = new HashMap<String, Map<String, Map<String, Object>>>();

	public CatalogServer(int port, File dataFile) throws IOException {
		super(port, "/catalog/");
		this.dataFile = dataFile;
	}

	/** Lets buy, try, auto-renew and serial numbers succeed; only a test calls this. */
	public void setAccepting(boolean accepting) {
		this.accepting = accepting;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: CatalogServer PORT DATAFILE");
			System.exit(2);
		}
		new CatalogServer(Integer.parseInt(args[0]), new File(args[1])).start();
		System.out.println("catalog stand-in on http://127.0.0.1:" + args[0] + "/catalog/<profile>/ serving " + args[1]);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			// /catalog/<profile>/<operation> or /catalog/<profile>/files/<path>
			String path = exchange.getRequestURI().getPath();
			int slash = path.indexOf('/', "/catalog/".length());
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, slash + 1);
			String operation = path.substring(slash + 1);
			if (operation.startsWith("files/")) {
				File file = new File(dataFile.getAbsoluteFile().getParentFile(), operation.substring(6));
				if (operation.contains("..") || !file.isFile()) {
					send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					send(exchange, 200, file.getName().endsWith(".html") ? "text/html; charset=UTF-8" : "image/png", Files.readAllBytes(file.toPath()));
				}
				return;
			}
			Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
			form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1")));
			Map<String, Object> answer;
			synchronized (this) {
				answer = answer(operation, form, base);
			}
			send(exchange, answer == null ? 404 : 200, "application/json; charset=UTF-8",
					(answer == null ? "{}" : new JSONObject(answer).toString()).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 200, "application/json; charset=UTF-8", new JSONObject(refusal("system", String.valueOf(e.getMessage()))).toString().getBytes("UTF-8"));
		}
	}

	private Map<String, Object> answer(String operation, Map<String, String> form, String base) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		String device = value(form, "subscription_id");
		String account = tokens.get(value(form, "authen_token"));
		if (operation.equals("products")) {
			JSONArray all = data.getJSONArray("products");
			List<Object> products = new ArrayList<Object>();
			for (int i = 0; i < all.length(); i++) {
				JSONObject product = all.getJSONObject(i);
				if (fits(product, "os", value(form, "os")) && fits(product, "languages", value(form, "lang").split("_")[0]))
					products.add(forDevice(product, device, base));
			}
			Map<String, Object> catalog = new LinkedHashMap<String, Object>();
			catalog.put("categories", data.opt("categories"));
			catalog.put("products", products);
			return map("catalog", catalog);
		}
		if (operation.equals("create-account")) {
			String id = value(form, "account_id");
			if (id.length() == 0 || value(form, "password").length() == 0)
				return refusal("system", "An e-mail and a password are needed.");
			if (accounts.containsKey(id))
				return refusal("account-exists", "An account with this e-mail exists already.");
			Map<String, Object> fields = new HashMap<String, Object>();
			fields.put("password", value(form, "password"));
			accounts.put(id, fields);
			return map("success", 1);
		}
		if (operation.equals("authenticate-account")) {
			Map<String, Object> fields = accounts.get(value(form, "account_id"));
			if (fields == null || !fields.get("password").equals(value(form, "password")))
				return refusal("authentication-failed", "Wrong e-mail or password.");
			String token = UUID.randomUUID().toString();
			tokens.put(token, value(form, "account_id"));
			Map<String, Object> answer = map("success", 1);
			answer.put("authen_token", token);
			return answer;
		}
		if (operation.equals("account-info") || operation.equals("update-billing")) {
			if (account == null)
				return refusal("authen-token-expired", "Please login again.");
			Map<String, Object> fields = accounts.get(account);
			String[] keys = { "name", "address1", "address2", "city", "zip_code", "country_code", "state_code", "card_exp_year", "card_exp_month" };
			if (operation.equals("update-billing")) {
				for (String key : keys)
					fields.put(key, value(form, key));
				// only the end of the card number is kept
				String card = value(form, "card_number");
				fields.put("card_number", "XXXX" + card.substring(Math.max(0, card.length() - 4)));
				return map("success", 1);
			}
			Map<String, Object> info = map("account_id", account);
			for (String key : keys)
				info.put(key, fields.containsKey(key) ? fields.get(key) : "");
			if (fields.containsKey("card_number"))
				info.put("card_number", fields.get("card_number"));
			List<Object> codes = new ArrayList<Object>();
			Map<String, Object> names = new TreeMap<String, Object>();
			// "null" first: the app shows it as the prompt to choose a country
			codes.add("null");
			for (String code : Locale.getISOCountries()) {
				codes.add(code);
				names.put(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH));
			}
			Map<String, Object> answer = map("success", 1);
			answer.put("info", info);
			answer.put("country_codes", codes);
			answer.put("country_names", names);
			answer.put("state_names", data.has("states") ? data.get("states") : new HashMap<String, Object>());
			return answer;
		}
		if (operation.equals("buy") || operation.equals("try") || operation.equals("auto-renew")) {
			boolean bySerial = "serial-number".equals(form.get("method"));
			String productId = value(form, "product_id");
			if (bySerial) {
				if (value(form, "authen_token").length() > 0 && account == null)
					return refusal("authen-token-expired", "Please login again.");
				JSONObject serials = data.optJSONObject("serial-numbers");
				String token = value(form, "serial_number_token");
				productId = serials == null || serials.isNull(token) ? null : (String) serials.get(token);
				if (productId == null)
					return refusal("invalid-serial-number-token", "This key is not valid.");
			} else if (!operation.equals("try") && account == null) {
				return refusal("authen-token-expired", "Please login again.");
			}
			JSONArray all = data.getJSONArray("products");
			JSONObject product = null;
			for (int i = 0; i < all.length(); i++) {
				if (productId.equals(all.getJSONObject(i).opt("id")))
					product = all.getJSONObject(i);
			}
			if (product == null)
				return refusal("unknown-product", "This product is not in the catalog.");
			boolean free = operation.equals("buy") && !bySerial && Integer.valueOf(1).equals(product.opt("is-free"));
			if (!accepting && !free)
				return refusal(operation.equals("buy") ? "card-declined" : "system", "No payment was made: the " + operation + " was not accepted.");
			Map<String, Object> change = new HashMap<String, Object>();
			if (operation.equals("auto-renew")) {
				change.put("is-auto-renewed", "yes".equals(form.get("auto_renew")) ? 1 : 0);
			} else {
				change.put("enabled", 1);
				change.put("trial-available", 0);
				change.put("license-type", operation.equals("try") ? "trial" : free ? "permanent" : "subexp");
			}
			Map<String, Map<String, Object>> changes = devices.get(device);
			if (changes == null)
				devices.put(device, changes = new HashMap<String, Map<String, Object>>());
			if (!changes.containsKey(productId))
				changes.put(productId, new HashMap<String, Object>());
			changes.get(productId).putAll(change);
			Map<String, Object> answer = map("success", 1);
			if (!operation.equals("auto-renew"))
				answer.put("product", forDevice(product, device, base));
			return answer;
		}
		return null;
	}

	/** A product as one device sees it: its own changes applied, file names made into addresses. */
	private Map<String, Object> forDevice(JSONObject product, String device, String base) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>();
		for (String key : product.keySet())
			copy.put(key, product.opt(key));
		copy.remove("os");
		copy.remove("languages");
		for (String key : new String[] { "icon", "description" }) {
			if (copy.get(key) instanceof String && !((String) copy.get(key)).contains("://"))
				copy.put(key, base + "files/" + copy.get(key));
		}
		if (devices.containsKey(device) && devices.get(device).containsKey(product.opt("id")))
			copy.putAll(devices.get(device).get(product.opt("id")));
		return copy;
	}

	/** A product without the list fits every value. */
	private static boolean fits(JSONObject product, String list, String value) {
		JSONArray values = product.optJSONArray(list);
		for (int i = 0; values != null && i < values.length(); i++) {
			if (value.equals(values.opt(i)))
				return true;
		}
		return values == null;
	}

	private static Map<String, Object> refusal(String type, String text) {
		Map<String, Object> error = map("type", type);
		error.put("details", text);
		error.put("description", text);
		Map<String, Object> answer = map("success", 0);
		answer.put("error", error);
		return answer;
	}

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	private static String value(Map<String, String> form, String key) {
		return form.containsKey(key) ? form.get(key) : "";
	}

	private static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		if (text != null && text.length() > 0) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
			}
		}
		return form;
	}
}
