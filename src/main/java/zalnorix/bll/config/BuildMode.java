/*
 * Maps the two build modes to integer codes; getTypeValueOf returns the mode for a code, or null
 * when none matches.
 */
package zalnorix.bll.config;

public enum BuildMode {
	DEBUG(0),
	RELEASE(1);
	
	private int state;
	
	private BuildMode(int _state){
		this.state = _state;
	}
	
	public int getCode(){
		return state;
	}

	public static BuildMode getTypeValueOf(int val) {
		for(BuildMode value : BuildMode.values()){
			if(val == value.getCode()){
				return value;
			}
		}
		
		return null;
	}
}
