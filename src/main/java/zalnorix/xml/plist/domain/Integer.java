/*
 * Wraps a java.lang.Integer; within this package the class name hides java.lang.Integer.
 */
package zalnorix.xml.plist.domain;

/**
 * A plist integer element.
 */
public class Integer extends PListObject {

	private java.lang.Integer value;

	public Integer(java.lang.Integer value) {
		this.value = value;
	}

	public java.lang.Integer getValue() {
		return value;
	}
}
