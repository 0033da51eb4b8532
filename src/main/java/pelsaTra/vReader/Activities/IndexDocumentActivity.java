/*
 * Lists the entries of an index document in the list inherited from ModuleActivity, in place of a
 * module's index. setModule builds the document from the current navigation entry, hides the
 * index-chooser button and makes a tap open the tapped entry's target. getListSize and
 * getEntryTitle feed the inherited adapter from the document.
 */
package pelsaTra.vReader.Activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.IndexDocument;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.PelsaTraReader;

import zalnorix.medical.views.R;

public class IndexDocumentActivity extends ModuleActivity {

	@Override
	protected boolean setModule()
	{
		if (NavigationStack.GetInstance().Current() == null)
			return false;

		// The current navigation entry must be an IndexDocumentNavigationEntry; any other entry
		// type makes this cast throw.
		document_ = new IndexDocument(((DocumentNavigationEntry.IndexDocumentNavigationEntry)NavigationStack.GetInstance().Current()).document_id_);

		ImageView index_button = (ImageView)findViewById(R.id.ImageButtonIndexes);
		((View)index_button.getParent()).setVisibility(View.GONE);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View view, int position,
					long id) {

				// The id is the entry number given by the adapter's getItemId, not the row, so a
				// filtered list still opens the right entry.
				String href = document_.hrefForEntry((int)id);
				// The part of the href before '#' must parse as an integer document id. For
				// example, "12#top" opens document 12 at anchor "top", and "12" opens it with
				// anchor "".
				PelsaTraReader.getInstance().launchDocumentWithId(new DocumentId(Integer.parseInt(href.split("#")[0])), href.split("#").length > 1 ? href.split("#")[1] : "",
																	NavigationStack.GetInstance().Current());
			}
		});
		
		return true;
	}
	
	@Override
	protected int getListSize() {
		return document_.entryCount();
	}

	@Override
	protected String getEntryTitle(int i) {
		return document_.titleForEntry(i);
	}

	private IndexDocument document_;
}
