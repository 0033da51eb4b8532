/*
 * Extends the editable numeric control with a public unit factor, coefficient_. The constructor
 * only forwards to the parent, so the factor starts at 0.0 until something assigns it.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

/**
 * Numeric control with a unit; coefficient_ is the factor of the chosen unit, which
 * OutputController passes for property 2.
 */
public class NumericWithCoeffController extends EditableNumericController
{
	public double coefficient_;

	public NumericWithCoeffController(CalculatorDocumentActivity main, CalculatorDocument.Control c) {
		super(main, c);
	}
}
