/*
 * Keeps a list of OutputListener observers for an input control and calls each one's
 * subjectChanged, in the order they were added, whenever notifyObservers runs. The constructor
 * flags the control as an input through the inherited isInput field.
 */
package pelsaTra.vReader.CalculatorViewController;

import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

/**
 * A control whose value output boxes read. valid_ is false while the value may not be used.
 */
public abstract class InputController extends AbstractController
{
	public boolean valid_;
	private Vector<OutputListener> observers_ = new Vector<OutputListener>();

	public InputController(CalculatorDocumentActivity main, CalculatorDocument.Control control)
	{
		super(main, control);
		isInput = true;
	}

	/**
	 * An observer added twice is told once.
	 */
	public void addObserver(OutputListener observer)
	{
		if (!observers_.contains(observer))
			observers_.add(observer);
	}

	public void notifyObservers()
	{
		for (OutputListener observer : observers_)
			observer.subjectChanged();
	}
}
