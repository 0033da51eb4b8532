/*
 * Shows the result of a calculator function in a web view, recomputed from the input controls that
 * the control names as parameters. The constructor copies the function id and the parameter
 * descriptors. attachSubjects must run afterwards: it looks up those controls on their pages,
 * registers this controller as their observer and fills paramControls_, which subjectChanged
 * reads. On each input change or tap, subjectChanged gathers one value per parameter, runs
 * CalculatorEngine, wraps the output in an HTML page and loads it. A private WebViewClient routes
 * the links in that page.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.iface.vReader.CalculatorEngine;
import pelsaTra.iface.vReader.CalculatorParams;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;
import pelsaTra.vReader.Activities.DocumentActivity;
import pelsaTra.vReader.PelsaTraReader;

public class OutputController extends AbstractController implements OutputListener {
	private int function_;
	private CalculatorDocument.Outputbox controlOutput;
	private int numParams_;
	private CalculatorDocument.Outputbox.Param[] params_;
	private Vector<InputController> paramControls_;

	public OutputController( final CalculatorDocumentActivity main, CalculatorDocument.Control control) {
		super(main, control);

		// set vars
		view = new ControlView(main, new CalculatorWebView(main, control));
		controlOutput = (CalculatorDocument.Outputbox)control;
		function_ = controlOutput.GetFunction();
		numParams_ = controlOutput.GetParamCount();
		// Each descriptor gives the control_ index, page_, type_ and property_ that attachSubjects
		// and subjectChanged use later.
		params_ = new CalculatorDocument.Outputbox.Param[numParams_];
		for (int i=0; i<numParams_; i++)
			params_[i] = controlOutput.GetParam(i);

		isOutput = true;

        ((CalculatorWebView)(view.view)).view.setOnTouchListener(new View.OnTouchListener(){
			// Kept between the down and up events of one gesture, so a release can be compared
			// with its press.
			float startX = 0;
			float startY = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            startX = event.getX();
		            startY = event.getY();
		        }
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		        	float deltaX = Math.abs(startX - event.getX());
		            float deltaY = Math.abs(startY - event.getY());
		            // A tap needs less than 10 pixels of travel on both axes; down at (100,200)
		            // and up at (105,208) gives deltas 5 and 8, a tap.
		            if (deltaX < 10 && deltaY < 10)
		            {
		        		InputMethodManager in = (InputMethodManager) main.getSystemService(main.INPUT_METHOD_SERVICE);
		        		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        		
		        		// updateControls runs before subjectChanged, so anything it changes in the
		        		// controls is in place before the result is recomputed.
		        		main.updateControls();
						subjectChanged();
		            }
		        }
		        // Returning false leaves the event unconsumed, so the WebView still scrolls and
		        // follows links.
		        return false;
			}
		});
		
	}

	public void attachSubjects(CalculatorDocumentActivity main)
	{
		// Rebuilt on each call; only controls whose isInput is set are observed and added.
		paramControls_ = new Vector<InputController>();
		for (int i=0; i<numParams_; i++)
		{
			AbstractController ctl = main.controlAtIndexOnPage(params_[i].control_, params_[i].page_);
			if (ctl.isInput) {
				InputController ic = (InputController)ctl;
				ic.addObserver(this);
				paramControls_.add(ic);
			}
		}
	}

	public void subjectChanged()
	{
		// invoke engine
		CalculatorParams params = new CalculatorParams(numParams_);
		// paramControls_ is read by the same index i as params_.
		for (int i=0; i<numParams_; i++)
		{
			// get the input control
			InputController ctl = paramControls_.get(i);
			// One invalid input stops the recomputation, so the previously loaded output stays on
			// screen.
			if (!ctl.valid_)
				return;

			// Matched by exact class before the type_ dispatch: type_ 1 passes whether the box is
			// empty, any other type_ passes its value_ as is.
			if (ctl.getClass().equals(ImprovedEditboxController.class))
			{
				ImprovedEditboxController iec = (ImprovedEditboxController)ctl;
				if (params_[i].type_ == 1)
					params.setParam(i, new Boolean(iec.empty_));
				else
				{
					// String or Numeric
					params.setParam(i, iec.value_);
				}
			}
			else if (params_[i].type_ == 0)
			{
				// With type_ 0, property_ 0 passes NumericController.value_ and property_ 2 passes
				// the coefficient; any other property_ leaves the slot unset.
				if (params_[i].property_ == 0)
				{
					NumericController nic = (NumericController)ctl;
					params.setParam(i, new Double(nic.value_));
				}
				else if (params_[i].property_ == 2)
				{
					NumericWithCoeffController enc = (NumericWithCoeffController)ctl;
					params.setParam(i, new Double(enc.coefficient_));
				}
			}
			else if (params_[i].type_ == 1)
			{
				// With type_ 1, property_ 1 passes whether an EditableNumericController is empty;
				// otherwise a BooleanController's value_.
				if (params_[i].property_ == 1)
				{
					EditableNumericController enc = (EditableNumericController)ctl;
					params.setParam(i, new Boolean(enc.empty_));
				}
				else
				{
					BooleanController bc = (BooleanController)ctl;
					params.setParam(i, new Boolean(bc.value_));
				}
			}
			else {
				// Any other type_ passes the listbox's text.
				params.setParam(i, ((ListboxController)ctl).text());
			}
		}

		final WebView webView = ((CalculatorWebView)(view.view)).view;		
    	// The page uses the web view's own standard font family, so the result matches the view's
    	// settings.
    	String fontName = webView.getSettings().getStandardFontFamily();
		String output = CalculatorEngine.runCalculatorProgram(function_, params);
		
		// The engine output is placed into the body unchanged.
		String html = "<html><head>\n<style type=\"text/css\">body{background-color:" + "white" + ";font-family:" + fontName +";font-size:14px;-webkit-text-size-adjust: none;}</style>\n<meta name=\"viewport\" content=\"width=device-width\"/></head><body id='thedocumentbody'>" + output + "</body></html>";
		((CalculatorWebView)(view.view)).setMyHeight();
		webView.setWebViewClient(new DocumentWebViewClient());
    	// No base URL is given, so links in the output reach the client below as written.
    	webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	public void redrawControllerView(CalculatorDocumentActivity main) {
		if (view != null)
			view.layoutWithViewController(main);
	}

	public void setDefaultValue()
	{
	}

	private class DocumentWebViewClient extends WebViewClient {

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
	    	Log.v("shouldOverrideUrlLoading", url);
	    	// The "video:" prefix is stripped, the rest is parsed as a URI and the user picks a
	    	// video player.
	    	if (url.startsWith("video:"))
	        {
	            Intent videoClient = new Intent(Intent.ACTION_VIEW);
	            videoClient.setDataAndType(Uri.parse(url.replace("video:", "")), "video/*");
	            view.getContext().startActivity(Intent.createChooser(videoClient, "Video view"));
	        }
	    	
	    	// Anything that is not a video, phone, mail or web link is a document reference,
	    	// written as name or id, then optionally #section.
	    	else if (!url.startsWith("tel:") && !url.startsWith("mailto:") && !url.startsWith("http:") && !url.startsWith("https:")){
	    		// For "42#dosage" the document part is "42" and the section is "dosage"; for
	    		// "intro" the section stays "".
	    		String stringDocument = url.split("#")[0];
	    		String sectionName = "";
	    		if (url.split("#").length > 1)
	    			sectionName = url.split("#")[1];
	    		// -1 marks "not an integer": a failed parse leaves it, and the reference is then
	    		// followed by name.
	    		int parseInt = -1;
	    		try
	    		{
	    			parseInt = Integer.parseInt(stringDocument);
	    		} catch (Exception ex)	    	    		
	    		{}
	    		
	    		if (parseInt == -1)
	    		{
	    			// The current navigation stack entry is passed so the new document is opened
	    			// from it.
	    			PelsaTraReader.getInstance().navigateToDocument(stringDocument, sectionName, NavigationStack.GetInstance().Current());
	    			
	    		}
	        	else {    				
	            	DocumentId documentId = new DocumentId(parseInt);
	            	PelsaTraReader.getInstance().launchDocumentWithId(documentId, sectionName, NavigationStack.GetInstance().Current());
	        	}
	
	        } else if (url.startsWith("tel:"))
	     	   DocumentActivity.startDialActivity(view.getContext(), url);
			else if (url.startsWith("mailto:"))
				DocumentActivity.startEmailAction(view.getContext(), url);
			else if (url.startsWith("http:") || url.startsWith("https:"))
			      view.loadUrl(url);

	        // Always true, so the WebView never loads a URL itself; web links are loaded through
	        // the explicit loadUrl call above.
	        return true; //Indicate webview will not handle it
	    }
	}


}
