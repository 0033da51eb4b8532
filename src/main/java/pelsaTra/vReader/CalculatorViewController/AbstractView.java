/*
 * Base class for a calculator control's widget. It keeps the control model, and each subclass
 * creates its widget in the constructor, positions it in layoutWithViewController from the
 * activity's cursor and width, and shifts it by a pixel offset in moveBy.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

/**
 * The widget part of a control, placed in main.contentView at main.cursor. ControlView adds the
 * control's labels around it.
 */
public abstract class AbstractView
{
	public CalculatorDocument.Control control;

	public AbstractView(CalculatorDocumentActivity main, CalculatorDocument.Control control)
	{
		this.control = control;
	}

	public abstract void layoutWithViewController(CalculatorDocumentActivity main);

	public abstract void moveBy(int deltaX, int deltaY);
}
