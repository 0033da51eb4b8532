/*
 * Keeps the single root value handed to the constructor; nothing in this class changes it
 * afterwards, so the getter returns exactly what the parser supplied.
 */
package zalnorix.xml.plist.domain;

/**
 * A parsed plist document: the single value inside its plist element.
 */
public class PList {

	private PListObject rootElement;

	public PList(PListObject rootElement) {
		this.rootElement = rootElement;
	}

	/**
	 * Returns the top value, usually a {@link Dict}; null when the document held no value the
	 * parser keeps (an array, data, or nothing).
	 */
	public PListObject getRootElement() {
		return rootElement;
	}
}
