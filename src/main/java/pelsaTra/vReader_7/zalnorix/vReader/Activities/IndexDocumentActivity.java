/*
 * Lists the entries of the index document named by the current navigation entry and, when one is
 * tapped, launches the document its href points to. getListSize and getEntryTitle supply the entry
 * count and entry text that the inherited list view shows.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.DocumentNavigationEntry;
import pelsaTra.vReader_7.iface.vReader.IndexDocument;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;

import zalnorix.medical.views.R;

public class IndexDocumentActivity extends ModuleActivity {
    private IndexDocument document_;

    @Override
    protected void setModule() {
        NavigationStack navStack = NavigationStack.GetInstance();
        DocumentNavigationEntry.IndexDocumentNavigationEntry entry =
                (DocumentNavigationEntry.IndexDocumentNavigationEntry) navStack.Current();
        document_ = new IndexDocument(entry.document_id_);

        ((ImageView) findViewById(R.id.ImageButtonIndex))
                .setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> list, View view,
                                    int position, long id) {

                // The row id, not the position, selects the entry. The href is split on '#': the
                // part before it is parsed as the target document number, and the part after, if
                // present, becomes the anchor. For "12#intro" that gives document 12 and anchor
                // "intro"; for "12" the anchor is empty. A non-numeric prefix makes parseInt throw
                // NumberFormatException.
                String indexHref = document_.GetHRef((int) id);
                vReaderApp.getInstance().LaunchDocument(new DocumentId(Integer.parseInt(indexHref.split("#")[0])),
                        indexHref.split("#").length > 1 ? indexHref.split("#")[1] : "",
                        NavigationStack.GetInstance().Current());
            }
        });
    }

    @Override
    protected int getListSize() {
        return document_.GetNumEntries();
    }

    @Override
    protected String getEntryTitle(int i) {
        return document_.GetText(i);
    }
}
