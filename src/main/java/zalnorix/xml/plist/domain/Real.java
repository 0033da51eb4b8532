/*
 * Holds a parsed real as a Float; the constructor passes the value through as given, null
 * included.
 */
package zalnorix.xml.plist.domain;

/**
 * A plist real element, kept as a Float.
 */
public class Real extends PListObject {

	private Float value;

	public Real(Float value) {
		this.value = value;
	}

	public Float getValue() {
		return value;
	}
}
