/*
 * Callers set a PListXMLHandler, call a parse method and read the result back from the same
 * handler. All three steps must run on one thread, because the handler is held per thread. Both
 * public parse methods lead to the private one, which builds a fresh SAX parser from a new factory
 * and feeds it the source.
 */
package zalnorix.xml.plist;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML plists with the platform's SAX parser into the handler set beforehand. One parser may
 * be shared by several threads: each thread sets, uses and reads back its own handler, and every
 * parse runs on a SAX parser of its own.
 */
public class PListXMLParser {

	/**
	 * A handler set on one thread is invisible to other threads, and it stays set for its thread
	 * until replaced.
	 */
	private final ThreadLocal<PListXMLHandler> handler = new ThreadLocal<PListXMLHandler>();

	/** Sets the handler that this thread's next parse fills. */
	public void setHandler(PListXMLHandler handler) {
		this.handler.set(handler);
	}

	/** Returns the handler this thread set last, or null when it set none. */
	public PListXMLHandler getHandler() {
		return handler.get();
	}

	/**
	 * Parses a plist held in a string; an encoding named in its XML declaration is ignored. A
	 * malformed document is reported in the log and leaves the handler's plist null.
	 *
	 * @throws IllegalStateException when this thread has set no handler
	 */
	public void parse(String xml) {
		try {
			// A StringReader gives the parser characters, not bytes, so no decoding takes place.
			parse(new InputSource(new StringReader(xml)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a plist from the stream, in the encoding its XML declaration names (UTF-8 by default).
	 * A malformed document is reported in the log and leaves the handler's plist null.
	 *
	 * @throws IllegalStateException when this thread has set no handler
	 * @throws IOException when the stream cannot be read
	 */
	public void parse(InputStream is) throws IllegalStateException, IOException {
		parse(new InputSource(is));
	}

	private void parse(InputSource source) throws IOException {
		PListXMLHandler current = handler.get();
		if (current == null) {
			throw new IllegalStateException("No handler set before parse");
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(source, current);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
}
