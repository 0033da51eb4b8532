/*
 * Value type for plist false; getValue always returns Boolean.FALSE.
 */
package zalnorix.xml.plist.domain;

/**
 * The plist element false; its value prints as "false".
 */
public class False extends PListObject {

	public Boolean getValue() {
		return Boolean.FALSE;
	}
}
