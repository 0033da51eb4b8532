package pelsaTra.vReader.CalculatorViewController;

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
}
