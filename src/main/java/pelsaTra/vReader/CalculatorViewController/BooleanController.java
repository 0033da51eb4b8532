/*
 * Controller holding a boolean value in value_. Its redraw re-lays out the view only when one has
 * been set.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

/**
 * value_ holds the control's boolean state and is read and written from outside this file.
 */
public class BooleanController extends InputController{
	
	public boolean value_;
	
	public BooleanController(CalculatorDocumentActivity main, CalculatorDocument.Control control)
	{
		super(main,control);
	}
	public void redrawControllerView(CalculatorDocumentActivity main)
	{
		if(view != null)
			view.layoutWithViewController(main);
	}

	public void setDefaultValue(){};
}
