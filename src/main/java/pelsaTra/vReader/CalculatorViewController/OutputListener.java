/*
 * Callback that InputController.notifyObservers invokes on every registered listener.
 */
package pelsaTra.vReader.CalculatorViewController;

/**
 * Told by an InputController that one of its values has changed.
 */
public interface OutputListener
{
	public void subjectChanged();
}
