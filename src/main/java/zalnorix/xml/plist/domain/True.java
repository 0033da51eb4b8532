/*
 * Carries no state, so every instance reports Boolean.TRUE.
 */
package zalnorix.xml.plist.domain;

/**
 * The plist element true; its value prints as "true".
 */
public class True extends PListObject {

	public Boolean getValue() {
		return Boolean.TRUE;
	}
}
