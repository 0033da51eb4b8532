package zalnorix.bll.netUpdate;

/**
 * State เป็น enum สำหรับบอก state ของการ update ว่าอยู่ที่ขั้นตอนไหน
 * UPDATE_NOT_CALL(0), 
 * UPDATE_CALLING(1), 
 * UPDATE_GET_COUNT(2), 
 * UPDATE_CUNSEL(3), 
 * UPDATE_INSTALLING(4),
 * UPDATE_CONTINUE(5),
 * CONFIGURE_UPDATE(6),
 * UPDATE_INSTALLING_PREPARE(7)
 *
 */
public enum State {
/**
 * Codes are explicit rather than ordinal, and getTypeValueOf matches on them. Keep each code
 * unique and unchanged when adding or reordering values.
 */
UPDATE_NOT_CALL(0), UPDATE_CALLING(1), UPDATE_GET_COUNT(2), UPDATE_CUNSEL(3), 
UPDATE_INSTALLING(4), UPDATE_CONTINUE(5), CONFIGURE_UPDATE(6),UPDATE_INSTALLING_PREPARE(7);

	private int state;

	/**
	 * Constructor
	 * @param state เป็น int ที่เป็นรหัสของ state
	 */
	State(int state) {
		this.state = state;
	}

	public int getCode() {
		return this.state;
	}

	/** 
	 * Get Value ของ State จากค่า int
	 * @param val มาจากค่าของ enum state ค่าใดค่าหนึ่ง
	 * @return State ที่มีรหัสตรงกัน หรือ null ถ้าไม่พบ
	 */
	public static State getTypeValueOf(int val) {
		// An unknown code returns null, so callers must check the result before using it.
		for (State states : values()) {
			if (val == states.getCode()) 
				return states;
		}
		return null;
	}
}
