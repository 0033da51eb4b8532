/*
 * Shows the book's disclaimer, license or about text in a web view, chosen by the "Options" intent
 * extra, which also becomes the activity title.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import pelsaTra.vReader_7.iface.vReader.Book;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;

import zalnorix.medical.views.R;

public class InfoActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vreader_infoactivity);
        
        // Stays empty when the intent carries no extras; then none of the three options match and
        // text remains null.
        String opt = "";
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            opt = extras.getString("Options");
        }

        Book book = vReaderApp.getInstance().getBook();
        String text = null;
        
        if (opt.equals("Disclaimer")) 
        	text = book.GetDisclaimerText();
        else if (opt.equals("License")) 
        	text = book.GetLicenseText();
        else if (opt.equals("About")) 
        	text = book.GetAboutText();

        setTitle(opt);

        WebView wb = ((WebView) findViewById(R.id.Webview01_Info));
        // The web view's standard font family is written into the page's CSS so the body text uses
        // that font.
        String fontName = wb.getSettings().getStandardFontFamily();
        // The text is inserted into the HTML unescaped, so it may carry its own markup; no base
        // URL or history URL is given.
        wb.loadDataWithBaseURL(null, "<html><head>\n<style type=\"text/css\">body{background-color:white;font-family:" 
        		+ fontName 
        		+ ";}</style></head><body>"
                + text + "</body></html>",
                "text/html", "ISO-8859-1", null);
    }
}
