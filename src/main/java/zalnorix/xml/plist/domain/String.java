/*
 * Holds the text of a parsed plist string; the class name shadows java.lang.String, so its field
 * and constructor spell the JDK type in full.
 */
package zalnorix.xml.plist.domain;

/**
 * A plist string element. A new String() holds "", so it can serve as a default value.
 */
public class String extends PListObject {

	private java.lang.String value;

	public String() {
		this("");
	}

	public String(java.lang.String value) {
		this.value = value;
	}

	public java.lang.String getValue() {
		return value;
	}
}
