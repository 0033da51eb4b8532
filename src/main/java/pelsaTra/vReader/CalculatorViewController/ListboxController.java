/*
 * Lets the user choose one of the document's listbox items from a dialog, where each item pairs a
 * text with a number. The texts and values are copied into two parallel vectors. setIndex keeps
 * index_, value_ and the button caption in step and notifies observers. Both the reset and each
 * dialog choice go through setIndex.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class ListboxController extends NumericController {
	public ListboxController(final CalculatorDocumentActivity main, CalculatorDocument.Control control) {
		super(main, control);
		view=new ControlView(main, new CalculatorButtonView(main,control));
		lb=(CalculatorDocument.Listbox)control;
		values_ = new Vector<Double>();
		texts_ = new Vector<String>();
		for (int i=0;i<lb.GetItemCount();i++){
			values_.add(new Double(lb.GetValue(i)));
			texts_.add(lb.GetText(i));
		}
		// Must run before the title below, which reads the index_ set here from the document's
		// selected item.
		setDefaultValue();
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setCancelable(true);
		if ((lb.GetFlags() & CalculatorDocument.ControlFlags.cfListboxSelectedIsLabel.i)!=0){
			// The title is fixed when the dialog is built, so it keeps showing the starting item
			// after the selection changes.
			builder.setTitle(texts_.get(index_));
		}
		valid_=true;
		builder.setItems(texts_.toArray(new String[texts_.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				valid_=true;
				setIndex(item);
			}
		});
		dialog = builder.create();
		
		((CalculatorButtonView)view.view).but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
	}
	
	public int index(){
		return index_;
	}
	public int numberOfItems(){
		return texts_.size();
	}
	public String textForItem(int idx){
		return texts_.get(idx);
	}
	
	public double value(){
		return values_.get(index_);
	}
	public String text(){
		return texts_.get(index_);
	}
	
	public void setIndex(int idx){
		index_=idx;
		// idx must lie between 0 and the item count minus one, because Vector.get throws outside
		// that range.
		value_=values_.get(index_);
		((CalculatorButtonView)view.view).but.setText(texts_.get(index_));		
		notifyObservers();
	}
	
	@Override
	public void setDefaultValue(){
		setIndex(lb.GetSelectedItem());
	}
	
	private CalculatorDocument.Listbox lb;
	
	private int index_;
	private AlertDialog dialog;
	public Vector<Double> values_;
	public Vector<String> texts_;
}
