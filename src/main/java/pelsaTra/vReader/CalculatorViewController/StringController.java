/*
 * Input controller that holds a String value_. setDefaultValue does nothing, and
 * redrawControllerView lays out the attached view only when one has been set.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class StringController extends InputController
{
	public String value_;

	public StringController(CalculatorDocumentActivity main, CalculatorDocument.Control c) {
		super(main, c);
	}

	public void redrawControllerView(CalculatorDocumentActivity main) {
		if (view != null)
			view.layoutWithViewController(main);
	}

	public void setDefaultValue()
	{
	}
}
