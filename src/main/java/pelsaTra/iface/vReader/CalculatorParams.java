/*
 * Holds a fixed-size array of argument values that callers fill by index with setParam; the engine
 * reads them back in order, and slots never set stay null.
 */
package pelsaTra.iface.vReader;

/**
 * The arguments of one calculator program run, by position: a Double, a Boolean, a String, or
 * null for a slot the output box leaves unset.
 */
public class CalculatorParams {
	private Object[] params_;

	public CalculatorParams(int count) {
		params_ = new Object[count];
	}

	public void setParam(int idx, Object value) {
		params_[idx] = value;
	}

	public Object getParam(int idx) {
		return params_[idx];
	}

	public int count() {
		return params_.length;
	}
}
