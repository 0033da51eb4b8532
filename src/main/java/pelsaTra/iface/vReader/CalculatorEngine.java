/*
 * Looks up a calculator program's JavaScript source by function number in the book database,
 * copies the positional parameter values into a plain array, and evaluates the source with Rhino
 * in a fresh scope where those values appear as params. The value of the last statement is
 * converted to a string for the caller, while a missing row or a script error gives the empty
 * string.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import pelsaTra.vReader.SQLiteImpl;

/**
 * Runs the calculator programs of the open book. A program is JavaScript text stored in the
 * book's calc_program table under its function number.
 */
public class CalculatorEngine {

	/**
	 * Runs program number function with the parameter values in the JavaScript array params
	 * (numbers, booleans, strings, or null for an unset slot) and returns the value of its last
	 * statement as the HTML the output box shows. For example the program
	 * "'BMI ' + (params[0] / params[1] / Math.pow(params[2] * params[3] / 100, 2)).toFixed(1)"
	 * with 70, 1 (kg), 175, 1 (cm) gives "BMI 22.9". A book without that program, or a program
	 * that fails, gives "".
	 */
	public static String runCalculatorProgram(int function, CalculatorParams params) {
		String source = null;
		Cursor c = SQLiteImpl.executeRequest("SELECT source FROM calc_program WHERE function=?;",
				new String[] { String.valueOf(function) });
		if (c != null) {
			// Only the first row is read, so a second row with the same function number is never
			// run.
			if (c.moveToFirst())
				source = c.getString(0);
			c.close();
		}
		if (source == null)
			return "";

		// The params wrapper is copied into an Object array because newArray builds the JavaScript
		// array from a Java array.
		Object[] values = new Object[params.count()];
		for (int i = 0; i < values.length; i++)
			values[i] = params.getParam(i);

		org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
		try {
			// Interpreted mode: Android cannot load the classes that compiled mode would generate.
			cx.setOptimizationLevel(-1);
			// The standard objects come without the globals that reach Java classes, so a program
			// sees core JavaScript and params only.
			Scriptable scope = cx.initSafeStandardObjects();
			ScriptableObject.putProperty(scope, "params", cx.newArray(scope, values));
			Object result = cx.evaluateString(scope, source, "calc_program " + function, 1, null);
			return org.mozilla.javascript.Context.toString(result);
		} catch (RhinoException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Context.exit pairs with enter on every path, including both returns, so the thread's
			// context count stays balanced.
			org.mozilla.javascript.Context.exit();
		}
	}
}
