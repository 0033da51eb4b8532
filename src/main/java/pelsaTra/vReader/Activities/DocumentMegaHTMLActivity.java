/*
 * Shows a rich-text document from the current navigation entry as one generated HTML page in the
 * inherited WebView. setDocumentContent picks which sections to show: by summed algorithm score
 * for algorithm-end documents, only section 0 for algorithm steps, and all sections otherwise. It
 * wraps each section under a header, rewrites numeric image and video ids into file paths under
 * the component directory, and loads the page. The first page built is kept in html_prev and
 * reloaded by onStart and onResume. Link clicks go through DocumentWebViewClient, the chrome
 * client drives a progress dialog, and a pinch gesture sets the font size through page script.
 */
package pelsaTra.vReader.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import direct.web.component.WebComponentActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.PersistentState;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.vReader.PelsaTraReader;

import zalnorix.medical.views.R;

public class DocumentMegaHTMLActivity extends DocumentActivity {
	
	private float fontSize = 14;
    /**
     * Holds the page from the first build only, when count is 0; onStart and onResume reload this
     * copy, not any later rebuild.
     */
    private String html_prev=null;
    /**
     * Counts builds that reached the load step; only the value 0 is tested.
     */
    private int count=0;
    private ProgressDialog progressDialog;
    private LinearLayout customTitle;
    private String lastLoadedURL;
    private boolean isStopped;

    ScaleGestureDetector scaleGestureDetector;
    /**
     * Starts at fontSize, 14, and each pinch event multiplies it by the detector's scale factor,
     * clamped to the range MIN_ZOOM to 30.
     */
    double mCurrentScaleFactor = fontSize;
    private static final float MIN_ZOOM = 8.0f;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // isStopped must start false or the progress dialog never appears.
        isStopped=false;
       // This detector is fed by the touch listener installed in setDocumentContent.
       scaleGestureDetector = new ScaleGestureDetector(this, new simpleOnScaleGestureListener());

		}
	
	@Override
    public void onStart() {
		
		super.onStart();
		
        // html_prev stays null until the first content build, so nothing is reloaded before then;
        // clearHistory drops pages the WebView moved on to, such as a PDF opened by loadUrl.
        if(html_prev!=null){
        	webview_.clearHistory();
        	webview_.loadDataWithBaseURL(null, html_prev,"text/html","utf-8", null); 
        	
        }

	}
	@Override
	protected void setDocumentContent() {

        webview_.setWebViewClient(new DocumentWebViewClient());
        WebSettings webSettings = webview_.getSettings();
        // Script is needed because the generated markup calls GoToAnc, vr2x and toggleBars in
        // onclick handlers, and the pinch handler calls setFontSize through a javascript: URL.
        webSettings.setJavaScriptEnabled(true);

        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        webview_.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
        
        webview_.setWebChromeClient(webChromeClient);
       
       webview_.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			
			// Returning false after feeding the scale detector lets the WebView still scroll and
			// handle taps.
			scaleGestureDetector.onTouchEvent(ev);
			  return false;
		}
	});
	
       // Maps each display position to a document section index; the position s, not the section
       // index, is used in the HTML ids and script calls.
       canonicalSectionList_ = new Vector<Integer>();

		NavigationStack navStack = NavigationStack.GetInstance();
		DocumentNavigationEntry entry = (DocumentNavigationEntry)navStack.Current();

		// With no current entry the activity finishes instead of showing anything.
		if( entry != null )
		{
			DocumentId document_id = entry.document_id_;

			document_ = new RichtextDocument(document_id);
			RichtextDocument rd = (RichtextDocument)document_;
			
			// An invalid document clears the persisted navigation stack state, but building the
			// page goes on.
			if(!document_.isValid()) {
				PersistentState.Clear(NavigationStack.kNavigationStackState);
			}

			int numSections = rd.numSections();

			document_.calcRefCount();

			boolean showSpecificSection = false;

			if( document_id.GetType() == DocumentId.DocumentType.dtAlgorithmEnd )
			{
				// When viewing an algorithm result, go back through the navigation stack,
				// tallying scores and determining which sections should be displayed to show particular results.
				int realCurrent = navStack.GetCurrent();
				int current = realCurrent;

				score_ = 0;
				// Walks back from the current entry and sums the scores of algorithm step and end
				// entries, stopping at the algorithm start, whose score is not added. For example,
				// start, step 2, step 3, end 1 gives 6.
				for( ; current >= 0; current-- )
				{
					navStack.SetCurrent(current);
					NavigationEntry ne = navStack.Current();
					if( ne.getType() == NavigationEntry.EntryType.etDocument )
					{
						DocumentNavigationEntry dne = (DocumentNavigationEntry)ne;
						DocumentId docid = dne.document_id_;

						DocumentId.DocumentType doctype = docid.GetType();
						if( doctype == DocumentId.DocumentType.dtAlgorithmStep ||
								doctype == DocumentId.DocumentType.dtAlgorithmEnd )
						{
							score_ = (int) (score_ + ((DocumentNavigationEntry.AlgorithmDocumentNavigationEntry)dne).score_);
						}
						else if( doctype == DocumentId.DocumentType.dtAlgorithmStart )
						{
							break;
						}
					}
				}
				// SetCurrent moved the stack's position during the walk, so the real current index
				// is put back.
				navStack.SetCurrent(realCurrent);


				// A section is kept if the score lies within every bound it marks valid; a section
				// with no bounds is always kept. section_ becomes the display position of the last
				// kept section that has a bound.
				for( int i = 0; i < numSections; i++ )
				{
					RichtextDocument.SectionMinMaxData smmd = rd.minMaxForSection(i);

					boolean good_section = true;
					if( smmd.min_valid )
						if( score_ < smmd.min )
							good_section = false;
					if( smmd.max_valid )
						if( score_ > smmd.max )
							good_section = false;

					if( good_section )
					{
						if( smmd.min_valid || smmd.max_valid )
							section_ =  canonicalSectionList_.size();
						canonicalSectionList_.add(i);
					}
				}

			}
			else if( document_id.GetType() == DocumentId.DocumentType.dtAlgorithmStep )
			{
				// An algorithm step shows only its first section.
				section_ = 0;
				canonicalSectionList_.add(0);
			}
			else
			{
				for( int i = 0; i < numSections; i++ )
				{
						canonicalSectionList_.add(i);
				}

				// The current entry is assumed to carry a section index; an index past the last
				// section is reset to 0 and written back to the stack.
				DocumentNavigationEntry.RichtextDocumentNavigationEntry entry2 =(DocumentNavigationEntry.RichtextDocumentNavigationEntry)navStack.Current();

				if (entry2.section_> numSections-1 ){
					entry2.section_ = 0;
					navStack.Replace(entry2);
				}
				section_ =  entry2.section_;
			}
			// From here numSections counts the displayed sections, not the document's sections.
			numSections = canonicalSectionList_.size();

			RelativeLayout sectionsLayout = (RelativeLayout)findViewById(R.id.CustomRelativeView01_Document);
			ImageView prevButton = (ImageView)findViewById(R.id.ImageButtonBack);
			ImageView nextButton = (ImageView)findViewById(R.id.ImageButtonForvard);
			((View)nextButton.getParent()).setVisibility(View.INVISIBLE);
			((View)prevButton.getParent()).setVisibility(View.INVISIBLE);
			// All sections go on one page, so the previous and next arrows are hidden (INVISIBLE
			// keeps their space) and the sections bar is removed.
			sectionsLayout.setVisibility(View.GONE);

			setTitle(document_.title()); 

            String topColour = PelsaTraReader.getInstance().component.sectionGradientStart;
            String bottomColour = PelsaTraReader.getInstance().component.sectionGradientEnd;
            String textColour = PelsaTraReader.getInstance().component.sectionTextColor;
            String openButtonName = PelsaTraReader.getInstance().component.sectionOpenButton;
            String closeButtonName = PelsaTraReader.getInstance().component.sectionCloseButton;
            String css = PelsaTraReader.css;
            String jscript = PelsaTraReader.jscript;
            String bundlePath = "file:///android_res/drawable/";
            String openButtonString = bundlePath+openButtonName+".png";
            String closeButtonString = bundlePath+closeButtonName+".png";
            // A CSS gradient from the component's start to end colour, used as every header's
            // background.
            String bg =  "-webkit-gradient(linear, left top, left bottom, from("+topColour+"), to("+bottomColour+"))";
            final StringBuilder html = new StringBuilder();
            html.append("<html><head>\n");
            html.append(css);
            // The css and jscript strings are appended as they are into the head, so they must
            // carry their own style and script elements.
            html.append(jscript);
            html.append("\n<meta name=\"viewport\" content=\"width=device-width\"/>");
            html.append("</head><body>");
            String sect;
            StringBuilder str = new StringBuilder();
            String title = "";
            String open = "none";
            String initial =openButtonString;
            String titleImg;
            boolean isInitiallyExpanded = true;
            boolean doHeaders=true;
            // One displayed section whose title is empty or equals the document title gets no
            // header, and its body is always expanded.
            if (numSections == 1){
                sect = rd.titleForSection(canonicalSectionList_.get(0));
                if (sect.length() == 0 || sect.equals(document_.title())) {
                    doHeaders=false;
                }
            }
            for(int s=0;s<numSections; s++){
                sect = rd.section(canonicalSectionList_.get(s));
                // Route anchor clicks through GoToAnc, passing the anchor contents along.
                sect = sect.replace("<a href=\"", "<a onclick=\"javascript:GoToAnc("+s+", this.innerHTML);\" href=\"");
                if (showSpecificSection) {
                    if (s == section_) {
                        open = "block";
                        initial = closeButtonString;
                    } else {
                        open = "none";
                        initial = openButtonString;
                    }
                }else{
                    // open is the CSS display value of the body div, and initial is the header
                    // icon: an expanded section shows the close button, a collapsed one the open
                    // button.
                    isInitiallyExpanded = rd.sectionIsInitiallyExpanded(canonicalSectionList_.get(s));
                    if (isInitiallyExpanded){
                        open = "block";
                        initial = closeButtonString;
                    }else{
                        open = "none";
                        initial = openButtonString;
                    }
                }
                if (doHeaders){
                    title = rd.titleForSection(canonicalSectionList_.get(s));
                    titleImg = "";
                    // An empty title becomes a non-breaking space so the header keeps its height.
                    if (title.length() ==0)title ="&nbsp;";
                    else if (title.indexOf("<img")!=-1){
                        // The title is split at its first image tag; attributes are inserted
                        // before each "/>" of the image part. For "Dose<img src="5"/>", title is
                        // "Dose" and titleImg keeps the prefix <img src="5", so the id rewrite
                        // below still reaches it.
                        titleImg = title.substring(title.indexOf("<img"));
                        titleImg = titleImg.replace("/>", " align=\"top\"  hspace=\"5\" height=\"25px\" />");
                        title = title.substring(0,title.indexOf("<img"));
                    }
                    // A lone section's header has no click handler and no icon; with several
                    // sections, clicking header s calls vr2x(s) and the icon has id vr2i followed
                    // by s.
                    if (numSections == 1) {
                        str.append("<h1 id=\"vr2t"+s+"\" style=\"position:relative;background:" + bg + "; color:"+textColour+";\" ><a name=\"" + title + "\"></a>" + title + "</h1>");
                    }else{
                        str.append("<h1 id=\"vr2t"+s+"\" style=\"position:relative;background:" + bg + "; color:"+textColour+";\" onclick=\"javascript:vr2x("+s+");\"><a name=\"" + title
                                + "\"></a><div style=\"display:table-cell;width:50%\"><div style=\"display:table-row\"><div style=\"display:table-cell;vertical-align:middle;\">"
                                + title
                                + "</div><div style=\"display:table-cell;\">"
                                + titleImg
                                + "</div></div></div><img id = \"vr2i"+s+"\" style=\"position:absolute;right:4px;top:16px;height:12px;\" src=\""+initial+"\"/></h1>");
                    }
                }else{open="block";}
                // The body div id is vr2s followed by s; a click on it calls the page's
                // toggleBars.
                str.append("<div style=\"margin:3px;padding:5px;display:"+open+"\" id=\"vr2s"+s+"\" onclick=\"javascript:toggleBars();\">"+sect);
                str.append("</div>");
            }
            html.append(str.toString());
            html.append("</body></html>");
            String html2 = html.toString();

            if( document_.documentId().GetType() == DocumentId.DocumentType.dtAlgorithmEnd )
            {
                // Put the score into <score /> value
                html2 = html2.replace("<score />", Integer.toString(score_));
            }

			// Drops each occurrence of two br tags separated by a blank line.
			html2 = html2.replace("<br>\n\n<br>", "");


            // Replace numeric image ids with file paths in the component's image directory.
            String[] sections = html2.split("<img src=\"");

            // Index 0 is the text before the first image tag, so it is skipped. Each later piece
            // starts with the src value, which must be a decimal integer; a non-numeric value
            // makes parseInt throw NumberFormatException, which is not caught here.
            for (int ss = 1; ss < sections.length; ss++) {
                String p = ((sections[ss].split("\""))[0]);
                int val = Integer.parseInt(p);
                // The top byte of the id gives its document type; only image ids are rewritten.
                int type = val >> 24;
                if( type == DocumentId.DocumentType.dtImage.i )
                {
                    // The next 14 bits select the folder and the low 6 bits the file. For low bits
                    // 0x1234F, subdir is 0x48D and file is 0x0F, giving /images/0048d/0f.
                    int subdir = (val & 0xfffc0) >> 6;
                    int file = val & 0x3f;

                    String pathAndFile = "file://" + PelsaTraReader.getInstance().component.componentPath + String.format("/images/%05x/%02x", subdir, file);
                    html2 = html2.replace("<img src=\"" + val + "\"", "<img src=\"" + pathAndFile + "\"" +(PelsaTraReader.getInstance().component.isHiResImages?extraScale(pathAndFile.substring(7)):""));
                }
            }
			
			if(html2.contains("<video ")){
				String[] videosections = html2.split("<video ");
				String videoHtmlTag, videoUrl, videoTag,video_img;
				for (int v = 1; v < videosections.length; v++) {
					// Each piece is re-prefixed with "<video " so the whole tag can be cut out of
					// it.
					videoHtmlTag = getVideoHTMLTag("<video "+videosections[v]);
					videoUrl = getVideoUrl(videoHtmlTag);
					int val=-1;
					// A non-numeric src leaves val at -1 and keeps the URL as written.
					try {
						val = Integer.parseInt(videoUrl);
					} catch (Exception e) {
					}
					if(val!=-1){
						int type = val >> 24;
						if( type == DocumentId.DocumentType.dtVideo.i )
						{
							// The bits above the low 4 select the folder and the low 4 bits the
							// file. For low bits 0x00ABC5 the path is /videos/v00abc/5.mov. A
							// numeric id of another type empties the URL and leaves the tag
							// unchanged.
							int subdir = (val & 0xfffff0) >> 4;
							int file = val & 0xf;
							videoUrl = "file://" + PelsaTraReader.getInstance().component.componentPath + String.format("/videos/v%05x/%x.mov", subdir, file);
						}else{
							videoUrl = "";
						}
					}
					if(videoUrl.length()>0){
						// Releases after ECLAIR_MR1 load the play icon from drawable resources;
						// earlier ones use a copy in the assets.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
							video_img =	"<img src=\"file:///android_res/drawable/video_play.png\"";
						}
						else {
							video_img = 	"<img src=\"file:///android_asset/files/video_play.png\"";
						}
						// The video becomes a centered play icon linking to a video: URL, which
						// DocumentWebViewClient opens in an external player.
						videoTag = "<center><a href='video:"+videoUrl+"'>"+video_img+(PelsaTraReader.getInstance().component.isHiResImages?extraScale(videoUrl.substring(7)):"")+"/></a><center>";						
						html2 = html2.replace(videoHtmlTag, videoTag);
						
					}
				}
				
			}
            if (count == 0){
                this.html_prev = html2;
            }
            count++;
            webview_.loadDataWithBaseURL(null, html2, "text/html","utf-8", null);
		}
		else
		{
			finish();
		}
	
		
	}

	/**
	 * Returns the text from the first "<video " to the end of the first "</video>", or to the end
	 * of the first "/>" when there is no closing tag.
	 */
	private String getVideoHTMLTag(String html) {
		String videoString;
	   int  startindex = html.indexOf("<video ");
	   int endIndex = html.indexOf("</video>");
	   if(endIndex==-1)
		   endIndex=html.indexOf("/>")+"/>".length();
	   else
		   endIndex+="</video>".length();
	    videoString = html.substring(startindex,endIndex);
	    	
		return videoString;
	}
	
	/**
	 * Returns the text between the first src=" and the next quote mark.
	 */
	private String getVideoUrl(String videoString) {
		String srcUrl,s;
		int startindexSrc = videoString.indexOf("src=\"")+"src=\"".length();
		   s = videoString.substring(startindexSrc);
		   int endIndexSrc = s.indexOf("\"");
		   srcUrl = s.substring(0,endIndexSrc);
		return srcUrl;
}

   /**
    * Appends one line to zalnoRix/log.txt on external storage. IO errors are printed and
    * ignored, and the folder is not created.
    */
   public  void appendLog(String text)
    {  String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
    
        File logFile = new File(sdCard+"/zalnoRix/log.txt");
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
           //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
            buf.append(text);
            buf.newLine();
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
   
   /**
    * The screen width is converted to density-independent pixels, and only the image bounds are
    * decoded. For a 1080-pixel screen at density 3 the width is 360, so an 800-pixel image gets
    * width="360px"; a narrower image, or a file that fails to decode (outWidth -1), gets an empty
    * string.
    */
   private String extraScale(String path) {

		 Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();

		display.getMetrics(dm);

		int width =(int) (dm.widthPixels / dm.density);

	    BitmapFactory.Options opts = new BitmapFactory.Options();

	    opts.inJustDecodeBounds=true;

	    BitmapFactory.decodeFile(path, opts);
	    return (opts.outWidth>width)?" width=\""+width+"px\"":"";
	}

	/**
	 * Hides the bottom bar if it is visible and shows it otherwise, so an INVISIBLE bar becomes
	 * visible. Reached through the "togglebars:" URL.
	 */
	protected void toggleBars() {
		View bottomBar = findViewById(R.id.LinearLayout_Document);
        boolean isVisible=false;
        if(bottomBar.getVisibility() == View.VISIBLE)
            isVisible=true;
        if (isVisible){
            bottomBar.setVisibility(View.GONE);
        }
        else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }
	
	
	public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
         
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
              
            float span = detector.getCurrentSpan() - detector.getPreviousSpan();
            // Example: at 14 with a scale factor of 1.5 the size becomes 21; the int part is sent
            // to the page's setFontSize.
            double newScale = mCurrentScaleFactor * detector.getScaleFactor();
            newScale = Math.min(getMaxZoom(), Math.max(newScale, MIN_ZOOM));
            mCurrentScaleFactor = newScale;
             
         String cmd = "javascript:setFontSize("+(int)newScale+")";

		webview_.loadUrl(cmd);
		Log.i("FontSize", cmd);
             
            // Returning true marks the event handled, so the detector measures the next scale
            // factor from this point.
            return true;
        }
         
        private double getMaxZoom() {
             return 30;
        }
    }
	
	
	
	private class DocumentWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// A "togglebars:" URL only toggles the bottom bar; nothing is loaded.
			if(url.equals("togglebars:")) {
				toggleBars();
				return true;
			}

			Log.v("shouldOverrideUrlLoading", url);
			if(url.startsWith("video:")){
				Intent videoClient = new Intent(Intent.ACTION_VIEW);
				videoClient.setDataAndType(Uri.parse(url.replace("video:","")), "video/*");
				startActivity(Intent.createChooser(videoClient, "Video view"));
			}
			else if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("http:") || url.startsWith("https:")) {

				// Phone and mail links go to the dial and email helpers.
				if(url.startsWith("tel:"))
					DocumentMegaHTMLActivity.startDialActivity(view.getContext(), url);

				else if(url.startsWith("mailto:"))
					DocumentMegaHTMLActivity.startEmailAction(view.getContext(), url);
				else if (url.startsWith("http:") || url.startsWith("https:")){
					final String link = url;
					final WebView web = view;
					// The content type is asked for on a thread of its own, as Android allows no
					// network access on the UI thread; the answer is acted on back there.
					new Thread() { @Override public void run() {
					try {
                        HttpURLConnection c =(HttpURLConnection)(new URL(link)).openConnection();
                        // Redirects are not followed, so the Content-Type comes from the first
                        // response, including a redirect response. getHeaderField sends the
                        // request.
                        c.setInstanceFollowRedirects(false);
                        String contentType = c.getHeaderField("Content-Type");
                        if (contentType==null) contentType = "";

                        // Matches types such as application/pdf.
                        final boolean is_pdf = contentType.endsWith("/pdf");

                        // The WebView loads a PDF itself, while other web pages open in
                        // WebComponentActivity.
                        runOnUiThread(new Runnable() { @Override public void run() {
                        if (is_pdf) {
                            // Pass it back to the webview and let it deal with it
                            web.loadUrl(link);
                            return;
                        }
						Intent cfmClient = new Intent(DocumentMegaHTMLActivity.this, WebComponentActivity.class);
						cfmClient.putExtra("url", link);
						// CLEAR_TOP brings an existing WebComponentActivity back to the top with
						// the activities above it closed, instead of stacking another copy.
						cfmClient.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(cfmClient);
						((Activity) web.getContext()).overridePendingTransition(R.anim.bottom_to_top, R.anim.hold);
                        }});
					} catch (MalformedURLException e) {
						// On a bad URL or network error the trace is printed and no page opens.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					}}.start();
				}
			}
			else {
				// Any other URL is read as a decimal document id with an optional anchor after
				// "#"; a URL that doesn't parse is ignored.
				DocumentId docId; String anchor;
				try {
					docId=new DocumentId( Integer.parseInt( url.split("#")[0]));
					anchor = url.split("#").length > 1 ? url.split("#")[1] : "";
					PelsaTraReader.getInstance().launchDocumentWithId( docId, anchor, NavigationStack.GetInstance().Current());
				} catch (Exception e) {

				}
			}

			// Returning true stops the WebView from loading the URL itself; PDF links are loaded
			// explicitly above.
			return true;
		}
	}
	
	
	
	WebChromeClient webChromeClient=new WebChromeClient() {
	    @Override
	    public void onProgressChanged(WebView view, int progress) {

	      // At 100 percent the dialog is hidden only if the WebView has a URL; below 100 a dialog
	      // is shown unless one is already showing.
	      if(progress==100) {
	          if(view.getUrl()!=null ){
	              hideLoadingProgress();
	          }
	      }
	      else
	      {
	          if(progressDialog==null || !progressDialog.isShowing())
	        	  showLoadingProgress();
	      }
	     }
	      };

	      public void showLoadingProgress() {
	          // isStopped is set in onDestroy, so no dialog is created or dismissed after the
	          // activity is destroyed.
	          if (!isStopped) {
	              // A dialog that is still showing is dismissed before a new one replaces it.
	              if (progressDialog != null && progressDialog.isShowing()) {
	                  progressDialog.dismiss();
	              }
	              progressDialog = new ProgressDialog(DocumentMegaHTMLActivity.this);

	              progressDialog.setMessage(getString(R.string.dialog_msg_load));
	              progressDialog.show();
	          }
	      };

	      public void hideLoadingProgress() {
	          if (!isStopped) {
	                if (progressDialog!=null&&progressDialog.isShowing()){
	                    progressDialog.dismiss();
	                }
	            }
	      };
	          @Override
	          protected void onResume() {

	              super.onResume();

	              if(html_prev!=null){
	              	webview_.clearHistory();
	              	webview_.loadDataWithBaseURL(null, html_prev,"text/html","utf-8", null);     

	              }

	          }
	          @Override
	          protected void onPause() {
	              super.onPause();
	          }
                    protected static boolean DialogCanClose = false;
                    
                    @Override
                    public void onBackPressed() {
                    	super.onBackPressed();                	
                    }

                    @Override
                    protected void onDestroy() {
                        Log.e("Megahtml :","onDestroy");
                        // isStopped is set before super.onDestroy so the progress callbacks stop
                        // touching dialogs from this point.
                        isStopped=true;
                        super.onDestroy();
                    }
}
