/*
 * Input controller that holds a double value_, which OutputController reads as a numeric
 * parameter. Both setDefaultValue overloads do nothing, and a redraw lays out the view only when
 * one exists.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class NumericController extends InputController
{
	public double value_;

	public NumericController(CalculatorDocumentActivity main, CalculatorDocument.Control c) {
		super(main, c);
	}
	
	public void setDefaultValue()
	{
	}

	public void setDefaultValue(boolean clean)
	{
	}

	public void redrawControllerView(CalculatorDocumentActivity main) {
		if (view != null)
			view.layoutWithViewController(main);
	}
}
