/*
 * Shows a single-image document from the current navigation entry. It hides the section navigation
 * controls, sets the title, and loads a white page into the inherited WebView holding one image
 * whose path comes from the document's numeric image id.
 */
package pelsaTra.vReader.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.ImageDocument;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.PelsaTraReader;

import zalnorix.medical.views.R;

public class ImageDocumentActivity extends DocumentActivity {

    @Override
    protected void setDocumentContent() {
        ImageView prevButton = (ImageView)findViewById(R.id.ImageButtonBack);
        ImageView nextButton = (ImageView)findViewById(R.id.ImageButtonForvard);
        RelativeLayout sectionsLayout = (RelativeLayout)findViewById(R.id.CustomRelativeView01_Document);

        NavigationStack navStack = NavigationStack.GetInstance();
        DocumentNavigationEntry entry = (DocumentNavigationEntry)navStack.Current();

        document_ = new ImageDocument(entry.document_id_);
        ImageDocument id = (ImageDocument)document_;

        ((View)prevButton.getParent()).setVisibility(View.GONE);
        ((View)nextButton.getParent()).setVisibility(View.GONE);
        sectionsLayout.setVisibility(View.GONE);

        setTitle(id.title());

        StringBuilder html = new StringBuilder();

        html.append( "<html><head>\n<meta name=\"viewport\" content=\"width=device-width\"/>\n<style type=\"text/css\">body{background-color:white;}</style></head><body><img src=\"" );

        int val = id.imageId();
        // The top byte must match the image type; otherwise the src attribute is left empty.
        int type = val >> 24;
        if( type == DocumentId.DocumentType.dtImage.i )
        {
            // The next 14 bits select the folder and the low 6 bits the file: low bits 0x1234F
            // give /images/0048d/0f.
            int subdir = (val & 0xfffc0) >> 6;
            int file = val & 0x3f;

            String pathAndFile = "file://" + PelsaTraReader.getInstance().component.componentPath + String.format("/images/%05x/%02x", subdir, file);
            html.append(pathAndFile);
        }
        html.append( "\"></body></html>" );

        webview_.loadDataWithBaseURL(null, html.toString(), "text/html","utf-8", null);
    }
}
