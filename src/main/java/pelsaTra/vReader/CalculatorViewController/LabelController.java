/*
 * Shows static text with its labels and holds no value. Reset does nothing, and a redraw lays the
 * view out again at the activity's current cursor.
 */
package pelsaTra.vReader.CalculatorViewController;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class LabelController extends AbstractController {
	public LabelController(final CalculatorDocumentActivity main, CalculatorDocument.Control control) {
		super(main,control);
		view = new ControlView(main, new CalculatorLabelView(main,control));
	}
	
	@Override
	public void setDefaultValue(){
	}
	
	@Override
	public void redrawControllerView(final CalculatorDocumentActivity main){
		if (view!=null){
			view.layoutWithViewController(main);
		}
	}
}
