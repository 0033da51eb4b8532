/*
 * The SAX parser calls startDocument, then startElement, characters and endElement for each
 * element, then endDocument. Between these calls the handler keeps a stack of open dicts, the
 * pending key and the element's text. Each finished value goes through add, which files it under
 * the pending key of the innermost open dict or makes it the root, and endDocument wraps the root
 * in a new PList. startDocument clears this state, so a handler can serve parses one after another
 * but not two at once.
 */
package zalnorix.xml.plist;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;

/**
 * SAX handler that builds a {@link PList} from an XML plist. Dicts, strings, integers, reals, dates,
 * true and false are kept; an array or data value is skipped with its key, and so is everything
 * inside it. One handler serves one parse.
 */
public class PListXMLHandler extends DefaultHandler {

	private PList plist;
	private PListObject root;
	/**
	 * The innermost open dict is on top; the stack is empty outside every dict.
	 */
	private Deque<Dict> openDicts = new ArrayDeque<Dict>();
	/**
	 * Text of the last key element; the next value added consumes it.
	 */
	private String key;
	private StringBuilder text = new StringBuilder();
	// Depth inside skipped array/data elements; 0 while values are kept.
	private int skipDepth;

	/**
	 * Returns the plist of the last complete document, or null when none was parsed or the
	 * document was malformed.
	 */
	public PList getPlist() {
		return plist;
	}

	/**
	 * The plist DOCTYPE names Apple's DTD on the web; it is read as empty so that parsing never
	 * goes to the network.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() {
		// Cleared first, so a failed parse leaves plist null instead of holding the previous
		// result.
		plist = null;
		root = null;
		openDicts.clear();
		key = null;
		skipDepth = 0;
	}

	@Override
	public void endDocument() {
		plist = new PList(root);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		if ("array".equals(name) || "data".equals(name)) {
			// A count is kept instead of a flag, so every array or data element nested in a
			// skipped one must close before values are kept again.
			skipDepth++;
		} else if (skipDepth == 0 && "dict".equals(name)) {
			Dict dict = new Dict();
			// The new dict is filed under the pending key of its parent before it becomes the
			// innermost open dict.
			add(dict);
			openDicts.push(dict);
		}
		// Starting afresh at every element means a value element's text holds only its own
		// characters.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = elementName(localName, qName);
		if ("array".equals(name) || "data".equals(name)) {
			skipDepth--;
			// The key named the skipped value, so it must not pair with the next one.
			if (skipDepth == 0) {
				key = null;
			}
			return;
		}
		if (skipDepth > 0) {
			return;
		}
		String value = text.toString();
		try {
			if ("key".equals(name)) {
				key = value;
			} else if ("dict".equals(name)) {
				openDicts.pop();
			} else if ("string".equals(name)) {
				add(new zalnorix.xml.plist.domain.String(value));
			} else if ("integer".equals(name)) {
				// A number outside int range, such as 3000000000, fails in Integer.valueOf and is
				// reported as a bad value.
				add(new zalnorix.xml.plist.domain.Integer(Integer.valueOf(value.trim())));
			} else if ("real".equals(name)) {
				add(new zalnorix.xml.plist.domain.Real(Float.valueOf(value.trim())));
			} else if ("date".equals(name)) {
				// The pattern needs a literal Z, so a date written with an offset such as +02:00
				// fails to parse and ends the document.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				add(new zalnorix.xml.plist.domain.Date(format.parse(value.trim())));
			} else if ("true".equals(name)) {
				add(new zalnorix.xml.plist.domain.True());
			} else if ("false".equals(name)) {
				add(new zalnorix.xml.plist.domain.False());
			}
		} catch (NumberFormatException e) {
			// Throwing SAXException stops the parse before endDocument, so getPlist stays null.
			throw new SAXException("Bad " + name + " value: " + value, e);
		} catch (ParseException e) {
			throw new SAXException("Bad date value: " + value, e);
		}
		text.setLength(0);
	}

	/** Puts a value under the pending key of the open dict, or makes it the root. */
	private void add(PListObject value) {
		// Outside any dict, only the first value becomes the root; later top-level values are
		// dropped.
		if (openDicts.isEmpty()) {
			if (root == null) {
				root = value;
			}
		} else if (key != null) {
			openDicts.peek().putConfig(key, value);
		}
		// Clearing the key makes each key pair with exactly one value.
		key = null;
	}

	private static String elementName(String localName, String qName) {
		// Without namespace processing the parser fills qName, and with it localName; either one
		// gives the element name.
		return qName != null && qName.length() > 0 ? qName : localName;
	}
}
