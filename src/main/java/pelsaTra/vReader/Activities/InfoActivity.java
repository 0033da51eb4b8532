/*
 * Shows the disclaimer, license or about text, picked by the "Options" intent extra, as a white
 * HTML page in a WebView using that WebView's standard font. The activity closes at once when the
 * navigation stack has no current entry. setTitle is overridden so the first call installs the
 * custom title bar and every call puts the book name above the given title.
 */
package pelsaTra.vReader.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import pelsaTra.iface.vReader.Book;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.PelsaTraReader;

import zalnorix.medical.views.R;

public class InfoActivity extends Activity 
{
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The feature has to be requested before setContentView. The result is kept so that only
        // the first setTitle call installs the custom title layout.
        customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView( R.layout.vreader_infoactivity );
        
        if( NavigationStack.GetInstance().Current() == null )
        	finish();
        else
        {
        	// Without extras, opt stays "" and no text branch matches.
        	String opt = "";
        	Bundle extras = getIntent().getExtras();
	        if( extras != null )
	        {
	        	opt = extras.getString( "Options" );
	        }
        	Book book = new Book();
        	String text = null;
        	// This first call installs the custom title bar. A matched option then replaces the
        	// title with its string resource, and an unmatched option keeps opt as the title.
        	setTitle(opt);
        	if( opt.equals(  "Disclaimer" ) )
        	{
        		text = book.disclaimerText();
        		setTitle(R.string.product_button_Disclaimer);
        	}
        	else if( opt.equals(  "License" ) )
        	{
        		text = book.licenseText();
        		setTitle(R.string.product_button_License);
        	}
        	else if( opt.equals(  "About" ) )
        	{
        		text = book.aboutText();
        		setTitle(R.string.product_button_About);
        	}
        	WebView wb = (WebView)findViewById( R.id.Webview01_Info );
        	String fontName = wb.getSettings().getStandardFontFamily();
        	
        	wb.loadDataWithBaseURL( null, "<html><head>\n<style type=\"text/css\">body{background-color:white;font-family:" + 
        								  fontName  + ";}</style></head><body>" + text + "</body></html>", "text/html", "UTF-8", null);
        }
    }
    
    @Override
    public void setTitle( CharSequence title ){
		if( customTitleSupported ) {
			// This runs only after setContentView, because onCreate calls setTitle after the
			// content is set. Clearing the flag stops later calls from installing the layout
			// again.
			getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.vreader_titlebar );
			customTitleSupported = false;
		} 
		final String titleComponent = PelsaTraReader.getInstance().bookName_;
		TextView text = (TextView) findViewById( R.id.TextView01_TitleBar );
		View parent = (View)text.getParent();
		((View)(parent.getParent())). setBackgroundResource( R.drawable.lancher_tab_gradient_bg);
		// If the title equals the book name, only the name is shown. Otherwise book "Atlas" and
		// title "License" show as "Atlas\nLicense".
		if( titleComponent.equals( title.toString() ) )
				 title = title.toString();
		else title = titleComponent + "\n" + title;
		text.setText( title );
	}
	 
    @Override
    public boolean onSearchRequested(){
	   // Returning false stops search from starting in this activity.
	   return false;
    }
    
    private boolean customTitleSupported;
}
