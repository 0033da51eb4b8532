/*
 * Shows one document, taken from the navigation stack's current entry, in a WebView one section at
 * a time, with previous and next arrows, a section picker dialog and a note for each document.
 * onCreate calls setDocumentContent, which builds canonicalSectionList_ and picks the starting
 * section_. changeSection then renders the chosen section as HTML and, for plain documents, writes
 * the section back to the current stack entry. For algorithm-end documents, the stack is walked
 * back to the algorithm start to total a score, and only sections whose score range fits that
 * total are offered. Tapped links go through DocumentWebViewClient, which sends them to the
 * dialer, mail, the web or another document.
 */
package pelsaTra.vReader.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Vector;

import pelsaTra.iface.vReader.Document;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.NoteDatabase;
import pelsaTra.iface.vReader.PersistentState;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.vReader.PelsaTraReader;

import zalnorix.medical.views.R;

public class DocumentActivity extends StackPopActivity {
	
	protected WebView webview_;
	/**
	 * Maps a display position to a real section index of the RichtextDocument; section_, the
	 * arrows and the picker items all index this list, not the document directly.
	 */
	protected Vector<Integer> canonicalSectionList_;
	protected Document document_;
	/**
	 * Sum of algorithm entry scores back to the algorithm start; only computed for algorithm-end
	 * documents, and substituted for the "<score />" placeholder when rendering.
	 */
	protected int score_;
	/**
	 * Position within canonicalSectionList_, not a raw section index of the document.
	 */
	protected int section_;
	/**
	 * Only built when the section picker is shown; otherwise it stays null and the section button
	 * gets no listener.
	 */
	private AlertDialog SectionDialog;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vreader_documentactivity);
		
		webview_ = (WebView) findViewById(R.id.Webview01_Document);
		
		// Must run before the buttons are wired, because it sets document_ and
		// canonicalSectionList_, which the next-button handler and the note icon check read.
		setDocumentContent();
		
		final ImageView homeButton = (ImageView) findViewById(R.id.ImageButtonLibrary);
		final ImageView indexButton = (ImageView) findViewById(R.id.ImageButtonIndex);
		ImageView prevButton = (ImageView) findViewById(R.id.ImageButtonBack);
		ImageView nextButton = (ImageView) findViewById(R.id.ImageButtonForvard);
		ImageView noteButton = (ImageView) findViewById(R.id.ImageButtonNotes);
		
		// The whole parent container is set to GONE, not just the icon, so its layout space
		// collapses.
		if (NavigationStack.GetInstance().Size() == 1 ) { 
			  ((View) indexButton.getParent()).setVisibility(View.GONE);
		  }
		
		homeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				exitComponent();
			}
		});
        
		indexButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				navigateToTop();
			}
		});
		
		prevButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				
				// These bounds checks keep section_ within 0..size-1; changeSection itself does
				// not clamp its argument.
				if (section_ > 0) {
					changeSection(section_ - 1);
				}
			}
		});
		
		nextButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (section_ < canonicalSectionList_.size() - 1) {
					changeSection(section_ + 1);
				}
			}
		});
		
		// notes buttons
        
        // diff images according to notes
        if(document_ != null)
        {
        	// An empty string from getNote means no note is stored; a non-empty one switches the
        	// icon to the filled variant.
        	if(!NoteDatabase.getNote(document_.documentId()).equals(""))
        		noteButton.setImageResource(R.drawable.vreader_notes_full_selector);
        }

        noteButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// A fresh dialog is built on each tap, so closing it with the close button
				// discards any edits.
				final Dialog dialogBox = new Dialog(DocumentActivity.this);
				dialogBox.setContentView(R.layout.vreader_alert_note_layout);
		    	dialogBox.setTitle("Note");
		    	dialogBox.setCancelable(true);
		    	
		    	// The tapped view is kept final so the inner OK handler can swap the icon of this
		    	// same button.
		    	final View noteOnClick = v;
		    	
				EditText descriptionView = (EditText)dialogBox.findViewById(R.id.EditTextNote); 
				
				// read last note and add to text view
				descriptionView.setText(NoteDatabase.getNote(document_.documentId()));
				
				final EditText descriptionViewOnClick = descriptionView;
				
				Button dialogButtonOk = (Button) dialogBox.findViewById(R.id.ButtonNoteCustomDialogOk);
				dialogButtonOk.setOnClickListener(new OnClickListener() {
					public void onClick(View v)
					{
						final String sNote = descriptionViewOnClick.getText().toString();
						
						// Empty text deletes the note instead of storing "", which keeps an empty
						// getNote result meaning "no note".
						if(sNote.length() > 0)
				    	{
							// Save to DB
							NoteDatabase.setNote(document_.documentId(), sNote);
							// change image
					      ((ImageView)noteOnClick).setImageResource(R.drawable.vreader_full_notes_selector);
				    	}
						else
						{
							// Remove From DB
							NoteDatabase.deleteNote(document_.documentId());
							// change image
					      ((ImageView)noteOnClick).setImageResource(R.drawable.vreader_notes_selector);
						}

				    	dialogBox.dismiss();
					}
				});
				
				Button dialogButtonClose = (Button) dialogBox.findViewById(R.id.customCloseButtonNote);
				dialogButtonClose.setOnClickListener(new OnClickListener() {
					public void onClick(View v)
					{
				    	dialogBox.dismiss();
					}
				});
				dialogBox.show();	   		  
			}
		
	    });
	}
		
	protected void setDocumentContent() {
		// The client is set before any content is loaded, so links in the first rendered section
		// are already intercepted.
		webview_.setWebViewClient(new DocumentWebViewClient());

		canonicalSectionList_ = new Vector<Integer>();

        NavigationStack navStack = NavigationStack.GetInstance();
        DocumentNavigationEntry entry = (DocumentNavigationEntry) navStack.Current();
        // With no current entry, the activity navigates to the top and returns early, leaving
        // document_ null and the section list empty.
        if (entry == null) {
        	navigateToTop();
        	return;
        }
        DocumentId document_id = entry.document_id_;
        document_ = new RichtextDocument(document_id);
        RichtextDocument rd = (RichtextDocument)document_;
        // An invalid document drops the book's saved navigation stack.
        if (!document_.isValid()) {
        	PersistentState.Clear(NavigationStack.kNavigationStackState);
        }
        
        int numSections = rd.numSections();
        document_.calcRefCount();

        // Step 1: scan through navigation history, and select valid sections

        // Algorithm end: scan through navigation history, calculating the score and building canonical section list
        if (document_id.GetType() == DocumentId.DocumentType.dtAlgorithmEnd) {
            // The scan reads older entries by moving the stack's current pointer with SetCurrent,
            // so the real position is saved here and restored afterwards; later Current() calls
            // depend on that.
            int realCurrent = navStack.GetCurrent(),
                current = realCurrent;
            score_ = 0;
            // Walks backwards and skips entries that are not documents. For example, with a stack
            // of [start, step with score 2, step with score 3, end with score 1] and current at 3,
            // the total is 1+3+2 = 6, and the loop stops at the start. Without a start entry it
            // runs down to index 0.
            while (current >= 0) {
                navStack.SetCurrent(current);
                NavigationEntry ne = navStack.Current();
                if (ne.getType() == NavigationEntry.EntryType.etDocument) {
                    DocumentNavigationEntry dne = (DocumentNavigationEntry)ne;
                    DocumentId.DocumentType doctype = dne.document_id_.GetType();
                    if (doctype == DocumentId.DocumentType.dtAlgorithmStep || doctype == DocumentId.DocumentType.dtAlgorithmEnd) {
                        score_ += ((DocumentNavigationEntry.AlgorithmDocumentNavigationEntry)dne).score_;
                    }
                    else if (doctype == DocumentId.DocumentType.dtAlgorithmStart) {
                        break;
                    }
                }
                current--;
            }
            navStack.SetCurrent(realCurrent);

            // We have the score: now look for all valid sections
            for (int i = 0; i < numSections; i++) {
                RichtextDocument.SectionMinMaxData smmd = rd.minMaxForSection(i);
                boolean good_section = true;
                // Both bounds are inclusive, and an invalid flag means there is no bound on that
                // side. A section with min 5 and max 10 is kept for a score of 6, and a section
                // with no bounds is always kept.
                if (smmd.min_valid && score_ < smmd.min) {
                    good_section = false;
                }
                if (smmd.max_valid && score_ > smmd.max) {
                    good_section = false;
                }
                if (good_section) {
                    // Only kept sections with at least one bound count as explicitly selected, and
                    // section_ ends on the last of them. For example, with sections 0 (no bounds),
                    // 1 (max 4) and 2 (min 5) and a score of 6, the list is [0,2] and section_ is
                    // 1. If no such section matches, section_ keeps its default of 0.
                    if (smmd.min_valid || smmd.max_valid) {
                        // We track an explicitly selected section, because it defines the initial section we display
                        section_ = canonicalSectionList_.size();
                    }
                    canonicalSectionList_.add(i);
                }
            }
        }
        else if (document_id.GetType() == DocumentId.DocumentType.dtAlgorithmStep) {
            // Algorithm steps have only one section
            section_ = 0;
            // The list holds just the real section 0.
            canonicalSectionList_.add(0);
        }
        else {
            // No algorithm involved
            // For richtext documents, section = NavigationEntry.index
            for (int i = 0; i < numSections; i++) {
                canonicalSectionList_.add(i);
            }
            // For plain documents the current entry is treated as a rich-text entry. A stored
            // section past the end is reset to 0 and written back to the stack, so the restored
            // position stays valid.
            DocumentNavigationEntry.RichtextDocumentNavigationEntry entry2 = (DocumentNavigationEntry.RichtextDocumentNavigationEntry) navStack.Current();
            if(entry2.section_ > numSections-1)
            {
                entry2.section_ =0;
                navStack.Replace(entry2);
            }
            section_ = entry2.section_;
        }

        // Step 2: render selected sections
        numSections = canonicalSectionList_.size();
        
        Button sections = (Button)findViewById(R.id.Button01_Document);
        RelativeLayout sectionsLayout = (RelativeLayout)findViewById(R.id.CustomRelativeView01_Document);
        ImageView prevButton = (ImageView) findViewById(R.id.ImageButtonBack);
		ImageView nextButton = (ImageView) findViewById(R.id.ImageButtonForvard);
		
		// With a single section both arrows are hidden here; for other counts changeSection sets
		// them from the position.
		if (numSections == 1) {
			
			((View) nextButton.getParent()).setVisibility(View.INVISIBLE);
			((View) prevButton.getParent()).setVisibility(View.INVISIBLE);
        }

        setTitle(document_.title());
        // Renders the starting section before the picker is built; for plain documents this also
        // writes the section back to the stack entry.
        changeSection(section_);
        
        
        
        // The picker is hidden when there is only one section and its title is empty or equal to
        // the document title. Otherwise the dialog lists titles in canonical order, and each item
        // index is a canonical position handed straight to changeSection.
        if (numSections == 1 && (rd.titleForSection(canonicalSectionList_.get(0)).length() == 0 || rd.titleForSection(canonicalSectionList_.get(0)).equals(document_.title()))) {
        	sectionsLayout.setVisibility(View.GONE);
        }
        else {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setCancelable(true);
    		
    		String[] texts_ = new String[canonicalSectionList_.size()];
            for (int i = 0; i < texts_.length; i++) {
                texts_[i] = rd.titleForSection(canonicalSectionList_.get(i));
            }
            
            
            builder.setItems(texts_, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                	changeSection(item);
                }
            });
    		
            SectionDialog = builder.create();
            
    		sections.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				SectionDialog.show();
    			}
    		});
        }
	}
	
	/**
	 * Takes a canonical position. For plain documents it stores that position in the current stack
	 * entry via Replace, so returning to the document restores it. It then updates the title
	 * button and the arrows and loads the section as a standalone HTML page.
	 */
	public void changeSection(int section) {
		RichtextDocument rd = (RichtextDocument)document_;
		section_ = section;
		DocumentId.DocumentType docType = document_.documentId().GetType();
		if(docType == DocumentId.DocumentType.dtDocument)
		{
			NavigationStack navStack = NavigationStack.GetInstance();
			DocumentNavigationEntry.RichtextDocumentNavigationEntry entry = (DocumentNavigationEntry.RichtextDocumentNavigationEntry) navStack.Current();
			entry.section_ = section;
			navStack.Replace(entry);
		}
		
		Button sections = (Button) findViewById(R.id.Button01_Document);
		sections.setText(rd.titleForSection(canonicalSectionList_.get(section_)));
		
		ImageView prevButton = (ImageView) findViewById(R.id.ImageButtonBack);
		ImageView nextButton = (ImageView) findViewById(R.id.ImageButtonForvard);

		// show/hide section buttons
		if (section <= 0) {
			((View) prevButton.getParent()).setVisibility(View.INVISIBLE);
		}
		else {
			((View) prevButton.getParent()).setVisibility(View.VISIBLE);
		}
		
		if (section >= canonicalSectionList_.size() - 1) {
			((View) nextButton.getParent()).setVisibility(View.INVISIBLE);
		}
		else {
			((View) nextButton.getParent()).setVisibility(View.VISIBLE);
		}
		
        // The canonical position is translated to the real section index before its HTML is
        // fetched.
        String data = rd.section(canonicalSectionList_.get(section));
        
        // platform independent ui changes
        String fontName = webview_.getSettings().getStandardFontFamily();
        // Wraps the section in a page styled with the WebView's standard font family: body and
        // tables at 14px and tfoot at 12px, with automatic text resizing turned off.
        String htmlString = "<html><head>\n" +
        					"<style type=\"text/css\">" +
        					"body{background-color:white;font-family:" + fontName +";font-size:14px;-webkit-text-size-adjust: none;} " +
        					"table {font-family:" + fontName +";font-size:14px;-webkit-text-size-adjust: none;} " +
        					"tfoot {font-family:" + fontName +";font-size:12px;-webkit-text-size-adjust: none;} " +
        					"</style>\n" +
        					"<meta name=\"viewport\" content=\"width=device-width\"/>" +
        					"</head><body>"+ data;
        
        if (docType == DocumentId.DocumentType.dtAlgorithmEnd) {
            // Only algorithm-end documents carry the score placeholder, and every occurrence is
            // replaced.
            htmlString = htmlString.replace("<score />", Integer.toString(score_));
        }

        // Removes each pair of line breaks that has only blank lines between them.
        htmlString = htmlString.replace("<br>\n\n<br>", "");
        htmlString = htmlString + "</body></html>";

         // Iterate through images and update image path
         String[] imgStrings = htmlString.split("<img src=\"");
         for (int i = 1; i < imgStrings.length; i++) {
             int imageId = Integer.parseInt(imgStrings[i].split("\"")[0]);
             if ((imageId >> 24) == DocumentId.DocumentType.dtImage.i) {
                 int dir = (imageId & 0x000FFFC0) >> 6;
                 int file = (imageId & 0x0000003F);
                 String path = "file://" + PelsaTraReader.getInstance().component.componentPath + String.format("/images/%05x/%02x",dir,file);
                 // replace changes every tag with this id, so repeated images are all rewritten in
                 // one pass.
                 htmlString = htmlString.replace("<img src=\""+imageId+"\"","<img src=\""+path+"\"");
             }
         }

         webview_.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8",null);
	}
	
	public Vector<Integer> getCanonicalSectionList() {
		return canonicalSectionList_;
	}
	
	public Document getDocument() {
		return document_;
	}
    
    /**
     * Uses ACTION_SEND with the "mailto:" prefix stripped, so EXTRA_EMAIL holds the bare address.
     * The chooser lets the user pick a client, and any exception shows an error dialog instead.
     */
    public static void startEmailAction(Context context,String email) {
    	try
    	{
	         final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	          
	         emailIntent.setType("plain/text");
	         emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.replace("mailto:", "")});
	
	         context.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
    	 }
         catch(Exception e)
         {
        	 showMessageWindow(context, "Error", "Your device does not support email sending");
         }
    }
	 
    /**
     * The full tel: URI is passed to ACTION_DIAL, which opens the dialer with the number filled in
     * but does not place the call.
     */
    public static void startDialActivity(Context context,String dialNumber) {
    	try
    	{
			 context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse(dialNumber)), "Phone call..."));
    	 }
         catch(Exception e)
         {
        	 showMessageWindow(context, "Error", "Your device does not support phone calling");
         }
    }
    
    /**
     * Returns true when at least one activity resolves a plain intent for the action under
     * MATCH_DEFAULT_ONLY.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * The Close button has a null listener, so it only dismisses the dialog.
     */
    public static void showMessageWindow(Context mContext,String title,String message)
    {
	   	 AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
	   	 alertBuilder.setMessage(message).setTitle(title);
	   	 alertBuilder.setNegativeButton("Close", null);
	   	 alertBuilder.show();
    }
    
    private class DocumentWebViewClient extends WebViewClient {
        
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("shouldOverrideUrlLoading", url);
            if(url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("http:") || url.startsWith("https:")) {
                //handle phone number/email
            	if(url.startsWith("tel:"))
                {
                	startDialActivity(view.getContext(),url);
                }
                else if(url.startsWith("mailto:"))
                {
                	startEmailAction(view.getContext(),url);
                }
                else if(url.startsWith("http:") || url.startsWith("https:"))
                {
                	view.loadUrl(url);
                }
            }
            else {
            	// internal link: "<documentId>[#<anchor>]"
            	try {
                    // An internal link is a decimal document id, optionally followed by '#' and an
                    // anchor. A missing anchor is passed as "", the current stack entry is passed
                    // along with it, and parse failures are swallowed so the link does nothing.
                    DocumentId documentId = new DocumentId(Integer.parseInt(url.split("#")[0]));
                    String s = "";
                    if (url.split("#").length > 1) s = url.split("#")[1];
            		PelsaTraReader.getInstance().launchDocumentWithId(documentId, s, NavigationStack.GetInstance().Current());
                }
                catch (Exception e) {

                }
            }
            return true;
        }
    	
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public boolean onTouchEvent (MotionEvent event ) {
        return true;
    }
    
}
