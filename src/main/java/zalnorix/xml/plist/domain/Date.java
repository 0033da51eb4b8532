/*
 * Holds the parsed date as a java.util.Date; PListXMLHandler builds it from UTC text.
 */
package zalnorix.xml.plist.domain;

/**
 * A plist date element. The text is ISO 8601 in UTC, e.g. 2014-05-01T12:00:00Z.
 */
public class Date extends PListObject {

	private java.util.Date value;

	public Date(java.util.Date value) {
		this.value = value;
	}

	public java.util.Date getValue() {
		return value;
	}
}
