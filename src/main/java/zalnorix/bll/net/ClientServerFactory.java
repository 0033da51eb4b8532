/*
 * Starts requests on AsynchronousSender threads and offers static helpers for checking
 * connectivity and for reading and writing text. sendRequest and stopRequest share the single
 * sender field, so only the most recently started request can be stopped.
 */
package zalnorix.bll.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpUriRequest;

public class ClientServerFactory {
	AsynchronousSender sender;

	public void sendRequest(HttpUriRequest httpRequest,
			ResponseListener rL) {
		// A sender that is already running is not stopped; its reference is simply replaced.
		sender = new AsynchronousSender(httpRequest, rL);
		sender.start();

	}

	public void stopRequest() {
		if (sender != null && sender.isAlive()) {
			// The interrupt only halts run at the points where run checks the flag.
			sender.interrupt();
		}
		sender = null;
	}

	public static boolean isOnline(Context context) {
		if (context == null)
			return false;
		else {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info == null) {
				return false;
			}
			// A network that is still connecting counts as online.
			return info.isConnectedOrConnecting();
		}
	}

	public static String getJsonFromInputStream(final InputStream inputStream)
			throws UnsupportedEncodingException, IOException {
		String json_str = "";
		// A null stream yields an empty string; otherwise the bytes are decoded as UTF-8 until the
		// end of the stream.
		if (inputStream != null) {
			final InputStreamReader reader = new InputStreamReader(inputStream, "utf-8");
			final StringWriter writer = new StringWriter();

			int i = 0;
			final char[] buffer = new char[1024];
			while ((i = reader.read(buffer)) > 0) {
				writer.write(buffer, 0, i);
			}
			json_str = writer.toString();
		}

		return json_str;
	}

	public static void saveStringToFile(File fileCached, String str) {
		if (!fileCached.exists()) {// create the file if it does not exist yet

			try {
				fileCached.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		FileWriter fileWriter;
		try {
			// FileWriter without an append flag truncates the file, so it ends up holding only str
			// even though append is called.
			fileWriter = new FileWriter(fileCached);
			fileWriter.append(str);
			fileWriter.flush();
			fileWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	public static String getStringFromFile(File filecached) {
		StringBuilder text = new StringBuilder();
		String s = "";
		try {
			BufferedReader br = new BufferedReader(
					new FileReader(filecached));
			String line;

			// readLine drops line terminators and each line gets a '\n', so "a\r\nb" reads back as
			// "a\nb\n". On any IOException, including a missing file, the result is empty.
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			s = text.toString();
		} catch (IOException e) {
		}
		return s;
	}
}
