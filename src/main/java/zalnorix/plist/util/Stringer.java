/*
 * Wraps a StringBuilder that only convert fills, since the constructor is private; the caller
 * reads the text back through getBuilder.
 */
package zalnorix.plist.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a whole stream into text.
 */
public class Stringer {

	private StringBuilder builder = new StringBuilder();

	private Stringer() {
	}

	/**
	 * Reads the stream to its end in the named charset and closes it. An empty charsetName means
	 * UTF-8; an unknown one throws UnsupportedEncodingException.
	 */
	public static Stringer convert(InputStream in, String charsetName) throws IOException {
		Stringer stringer = new Stringer();
		try {
			// The reader itself is never closed. Closing in in the finally block ends the stream
			// even when reading or decoding throws.
			Reader reader = new InputStreamReader(in, charsetName.length() == 0 ? "UTF-8" : charsetName);
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				stringer.builder.append(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return stringer;
	}

	/** Returns the text read. */
	public StringBuilder getBuilder() {
		return builder;
	}
}
