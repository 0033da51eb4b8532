/*
 * Adds two flags to a string controller: whether an empty entry still counts as valid, and whether
 * the entry is currently empty.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class EditStringController extends StringController {
	public EditStringController(final CalculatorDocumentActivity main, CalculatorDocument.Control control) {
		super(main, control);
	}
	public boolean valid_when_empty_;
	public boolean empty_;
}
