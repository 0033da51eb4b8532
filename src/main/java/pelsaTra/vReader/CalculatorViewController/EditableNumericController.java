/*
 * Adds an empty state to the numeric controller, plus a formatter that writes numbers into the
 * edit field; the constructor leaves both flags false.
 */
package pelsaTra.vReader.CalculatorViewController;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

/**
 * Numeric control typed by the user, which may be left empty; empty counts as valid only when
 * valid_when_empty_ is set.
 */
public class EditableNumericController extends NumericController
{
	public boolean valid_when_empty_;
	public boolean empty_;

	public EditableNumericController(CalculatorDocumentActivity main, CalculatorDocument.Control c) {
		super(main, c);
	}

	/**
	 * A value as the field shows it: a point and no grouping, so the field's own parse reads it
	 * back in any locale.
	 */
	protected static String editText(double value) {
		// Rounds to at most three decimals and drops trailing zeros, so 2.5 gives "2.5",
		// 1234.56789 gives "1234.568" and 3.0 gives "3".
		return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}
}
