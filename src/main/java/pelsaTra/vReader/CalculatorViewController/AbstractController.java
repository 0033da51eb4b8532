/*
 * Base controller for one calculator control. It delegates layout and moves to its ControlView and
 * marks itself as input or output through the isInput and isOutput flags.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public abstract class AbstractController
{
	public ControlView view;
	public boolean isInput = false;
	public boolean isOutput = false;
	
	
	/**
	 * Ignores its arguments; subclasses must set view before layoutWithViewController or moveBy is
	 * called.
	 */
	public AbstractController(CalculatorDocumentActivity main, CalculatorDocument.Control control)
	{
	}

	public void layoutWithViewController(CalculatorDocumentActivity main)
	{
		 view.layoutWithViewController(main);
	}
	
	public abstract void redrawControllerView(CalculatorDocumentActivity main);
	
	public void moveBy(int deltaX, int deltaY)
	{
		view.moveBy(deltaX,deltaY);
	}
	
	public abstract void setDefaultValue();
	/**
	 * A no-op by default; only subclasses that override it give it an effect.
	 */
	public void setDefaultValue(boolean clean){}
}
