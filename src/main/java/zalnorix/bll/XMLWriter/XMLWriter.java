package zalnorix.bll.XMLWriter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief Class write xml file to data stream
 */
public class XMLWriter {
	private DataOutputStream stream;
	/**
	 * Names of the tags that are open now, innermost last. writeStartTag pushes a name, and
	 * writeCloseTag pops it only when it matches the top.
	 */
	private List<String> closeTagStack;
	/**
	 * Starts as the platform default charset. Only writeXMLHead(String) replaces it, so anything
	 * written before that call uses the default.
	 */
	private Charset encodingCharset; // for encoding strings in output stream

	/**
	 * The caller's stream is wrapped, and this class never flushes or closes it.
	 */
	public XMLWriter(OutputStream stream) {
		this.stream = new DataOutputStream(stream);
		this.closeTagStack = new ArrayList<String>();
		this.encodingCharset = Charset.defaultCharset();
	}

	/**
	 * Writing string to data stream
	 * 
	 * @param string
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 */
	public void writeString(String string) throws IOException {
		// Every piece of output, tags included, goes through here and is encoded with the current
		// charset.
		this.stream.write(string.getBytes(encodingCharset.displayName()));
	}

	/**
	 * Write xml header without encoding attribute <- <?xml version='1.0' ?>
	 * 
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 */
	public void writeXMLHead() throws IOException {
		writeString("<?xml version='1.0' ?>");
	}

	/**
	 * Write xml header with encoding attribute <- <?xml version='1.0'
	 * encoding='...' ?>
	 * 
	 * @param encoding
	 *            Name of valid charset
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 * @throws IllegalCharsetNameException
	 *             If the given charset name is illegal
	 * @throws UnsupportedCharsetException
	 *             If no support for the named charset is available in this JVM
	 * @throws IllegalArgumentException
	 *             If the given charsetName is null
	 */
	public void writeXMLHead(String encoding) throws IOException, IllegalCharsetNameException, UnsupportedCharsetException, IllegalArgumentException {
		// The charset is switched before the header is written, so the header is already encoded
		// in the charset it declares. An invalid name throws here and nothing is written.
		this.encodingCharset = Charset.forName(encoding);
		writeString("<?xml version='1.0' encoding='" + encoding + "' ?>");
	}

	/**
	 * Method for writing close tag of xml file. This tag is on top of opened
	 * tags stack. If the stack is empty nothing happen
	 * 
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 * @throws TagMismatchException
	 *             When stack of open tags is mismatch
	 */
	public void writeCloseTag() throws IOException, TagMismatchException {
		// The top name itself is passed on, so this path cannot raise TagMismatchException. With
		// an empty stack it writes nothing.
		if (!this.closeTagStack.isEmpty()) {
			writeCloseTag(this.closeTagStack.get(this.closeTagStack.size() - 1));
		}
	}

	/**
	 * Possible closing certain tag.
	 * 
	 * @param tagName
	 *            argument is name of tag which will be closed
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 * @throws TagMismatchException
	 *             When this method try to close tag which doesn't have pair
	 */
	public void writeCloseTag(String tagName) throws IOException, TagMismatchException {
		// Closing with an empty stack is ignored. Any name other than the innermost open tag
		// throws and leaves the stack as it was. For example, after opening a and then b, closing
		// a throws and the stack stays [a, b].
		if (!this.closeTagStack.isEmpty()) {
			if (tagName.equals(this.closeTagStack.get(this.closeTagStack.size() - 1))) {
				writeString("</" + tagName + ">");
				// The tag is popped only after the write succeeds, so an IOException leaves it on
				// the stack.
				this.closeTagStack.remove(this.closeTagStack.size() - 1);
			} else {
				throw new TagMismatchException();
			}
		}
	}

	/**
	 * Closes all open tags, from the top of the stack down
	 * 
	 * @throws TagMismatchException
	 */
	public void stackToEmpty() throws IOException, TagMismatchException {
		// Each pass pops one tag, so the loop ends. With [a, b] open it writes </b></a>.
		while (!this.closeTagStack.isEmpty()) {
			this.writeCloseTag();
		}
	}

	/**
	 * Method write XML entity
	 * 
	 * @param entity
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 */
	public void writeEntity(String entity) throws IOException {
		// The entity name is written as given between & and ;, with no escaping.
		this.writeString("&" + entity + ";");
	}

	/**
	 * Method write beginning of any opening tag, the form is: <Tag p1='a1'
	 * p2='b 2' ... pn='an'
	 * 
	 * @param tagName
	 *            name of tag which will be written
	 * @param attributes
	 *            array of pairs which symbolize k,v attributes of tag
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 */
	private void writeTagBeginning(String tagName, List<String[]> attributes) throws IOException {
		this.writeString("<" + tagName);
		// With attributes, each pair is followed by a space, so one stays before > or />. For
		// example, tag a with [x, 1] gives <a x='1' >.
		if (!attributes.isEmpty()) {
			this.writeString(" ");
			for (String[] attribute : attributes) {
				// Only the value is escaped, and the key is written as given. Each array needs at
				// least two entries.
				this.writeString(attribute[0] + "='" + convertStringToCorrect(attribute[1]) + "' ");
			}
		}
	}

	/**
	 * Method changes special symbol on his XML entities
	 * 
	 * @return String with converted into XML entities symbols
	 */
	private String convertStringToCorrect(String string) {
		String newStr = "";
		// A null value becomes an empty string, so it is written as ''.
		if (string != null) {
			newStr = new String(string);
		}
		// & must be replaced first. Otherwise the & of the entities added after it would be
		// escaped again. For example, a<b&c becomes a&lt;b&amp;c.
		return newStr.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * Method write opening tag without attributes, the closing tag without
	 * attributes will be added to stack
	 * 
	 * @param tagName
	 *            name of tag which will be written
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 */
	public void writeStartTag(String tagName) throws IOException {
		List<String[]> attr = new ArrayList<String[]>();
		this.writeStartTag(tagName, attr);
	}

	/**
	 * Method write opening tag with one attribute, the closing tag will be
	 * added to stack
	 * 
	 * @param tagName
	 *            name of tag which will be written
	 * @param attribute
	 *            attribute of open tag
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 */
	public void writeStartTag(String tagName, String[] attribute) throws IOException {
		List<String[]> attr = new ArrayList<String[]>();
		attr.add(attribute);
		this.writeStartTag(tagName, attr);
	}

	/**
	 * Method write opening tag with array of attributes, the closing tag will
	 * be added to stack
	 * 
	 * @param tagName
	 *            name of tag which will be written
	 * @param attributes
	 *            array of opening tag attributes
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 */
	public void writeStartTag(String tagName, List<String[]> attributes) throws IOException {
		writeTagBeginning(tagName, attributes);
		this.writeString(">");
		// The name is pushed after the tag is written, so a failed write leaves the stack
		// unchanged.
		this.closeTagStack.add(tagName);
	}

	/**
	 * Method write not closing (empty) tag without attributes
	 * 
	 * @param tagName
	 *            name of tag which will be written
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 */
	public void writeEmptyTag(String tagName) throws IOException {
		List<String[]> attr = new ArrayList<String[]>();
		this.writeEmptyTag(tagName, attr);
	}

	/**
	 * Method write not closing (empty) tag with one attribute
	 * 
	 * @param tagName
	 *            name of tag which will be written
	 * @param attribute
	 *            attribute of empty tag
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 */
	public void writeEmptyTag(String tagName, String[] attribute) throws IOException {
		List<String[]> attr = new ArrayList<String[]>();
		attr.add(attribute);
		this.writeEmptyTag(tagName, attr);
	}

	/**
	 * Method write not closing (empty) tag with attributes
	 * 
	 * @param tagName
	 *            name of tag which will be written
	 * @param attributes
	 *            array of empty tag attributes
	 * @throws IOException
	 *             This exception is any exceptions which is thrown by
	 *             DataOutputStream.write method
	 */
	public void writeEmptyTag(String tagName, List<String[]> attributes) throws IOException {
		writeTagBeginning(tagName, attributes);
		// Self-closing tags are not pushed, so they need no writeCloseTag call.
		this.writeString("/>");
	}
}
