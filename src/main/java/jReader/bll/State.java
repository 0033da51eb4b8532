package jReader.bll;

/**
 * Class define of constants for state view
 * 
 */
public enum State {
	/** active state **/
	ACTIVE(0),

	DISACTIVE(1),
	/** release state **/
	RELEASE(2),
	/** download state **/
	DOWNLOAD(3),

	EXTRA_ACTIVE(4);

	private State(int state) {
		this.state = state;
	}

	private int state;

	public int getCode() {
		return state;
	}

	/**
	 * Returns null for a code with no constant. For example, 5 gives null.
	 */
	public static State getTypeValueOf(int val) {
		for (State typeValue : State.values()) {
			if (val == typeValue.getCode())
				return typeValue;
		}
		return null;
	}
}
