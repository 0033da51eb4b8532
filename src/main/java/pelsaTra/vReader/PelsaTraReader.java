/*
 * Drives a reader for one component's book. Each load method records the context, opens the
 * component's SQLite database, builds the shared CSS and JavaScript, and then replays, resets or
 * seeds the navigation stack. Navigation turns a docref into a DocumentId through a SQL lookup and
 * wraps it in a NavigationEntry chosen by document type, then pushes it and lets the stack
 * navigate; documents that are not navigable go straight to an activity. Search has two phases:
 * beginSearch collects candidate ids from the concordance, then repeated pumpSearchResult calls
 * turn them into results one at a time through the search fields both share. The class also stores
 * default weight and height values.
 */
package pelsaTra.vReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Arrays;
import java.util.Vector;

import pelsaTra.iface.vReader.Book;
import pelsaTra.iface.vReader.BookNavigationEntry;
import pelsaTra.iface.vReader.Concordance;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.ImageDocument;
import pelsaTra.iface.vReader.Index;
import pelsaTra.iface.vReader.IndexEntry;
import pelsaTra.iface.vReader.ModuleList;
import pelsaTra.iface.vReader.ModuleNavigationEntry;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;
import pelsaTra.vReader.Activities.DocumentMegaHTMLActivity;
import pelsaTra.vReader.Activities.ImageDocumentActivity;
import pelsaTra.vReader.Activities.IndexDocumentActivity;
import pelsaTra.vReader.Activities.ModuleActivity;
import pelsaTra.vReader.Activities.ModuleListActivity;

import zalnorix.bll.lancher.Component;

/**
 * The search and navigation state below belongs to each instance, while instance_, css and jscript
 * are static and shared by all readers.
 */
public class PelsaTraReader
{
    /**
     * The constructor publishes itself as the shared instance, so the most recently constructed
     * reader wins. It also clears the navigation stack.
     */
    public PelsaTraReader(Component component) {
    	// component must be non-null before any load or search method runs, since they all read
    	// its UniqueID and componentPath.
    	this.component = component;
    	instance_ = this;
        NavigationStack.Cleanup();
    	// The reader's screens of an earlier opening are gone; the new first one starts from the given context.
    	vreader.currentActivity = null;
    }
    /**
     * Starts as null, so getInstance returns null before any reader has been constructed.
     */
    public static PelsaTraReader instance_;    
    public static PelsaTraReader getInstance() {
        return instance_;
    }    
    
    /**
     * displayScreenWithType handles only the first two values; screenBookManager reaches its
     * default case and starts nothing.
     */
    public enum ScreenTypes {
        screenModuleList,
        screenModule,
        screenBookManager        
    };
    
    public enum InfoTypes {
        infoDisclaimer,
        infoLicense,
        infoAbout,
        multipleIndexAlert,
        invalidReaderVersion,
        failedToOpenBook,
    };
    
    /**
     * Set by the two load methods; screens and documents are started from it whenever
     * vreader.currentActivity is null.
     */
    private Context context_;
    public Context getContext() { return context_; }
    public Component component;
    
    /**
     * Fills docidsForSearch_ with candidate document ids, and pumpSearchResult must be called
     * afterwards to turn them into results. A search that finds nothing leaves the list empty, so
     * the first pump returns null.
     */
    public void beginSearch(SearchTerm searchTerm)
    {
    	// The search fields are reset before any early return, so a pump after a search that found
    	// nothing returns null instead of results left over from an earlier search.
    	docidsForSearch_ = new Vector<Integer>();
    	searchTerm_ = searchTerm;
    	currentSearchDocid_ = 0;
    	
    	// The component's database is opened before the concordance lookups below.
    	vreader.BookCreatorID = component.UniqueID;
    		SQLiteImpl.createSQLiteDatabase(component.componentPath);    	
            vreader.BookCreatorID = component.UniqueID;
    	
        // Holds one id list per term that had hits, in term order. Terms without hits are not
        // added, so its positions need not match searchTerms.
        Vector<Vector<Integer> >docidsPerWord = new Vector<Vector<Integer> >();
        
        // Any and all-words searches use every term as given; an exact search replaces this list
        // below.
        Vector<String> terms = searchTerm.terms;

        if (searchTerm.searchType == SearchTerm.SearchType.SearchTypeExact) {
            // An exact search uses only the first term and splits it on single spaces. For "  Foo
            // bar " this gives "Foo", "", "", "bar"; the empty pieces are dropped below.
            String searchString = terms.get(0);
            searchString = searchString.trim();

            terms = new Vector<String>();
            terms.addAll(Arrays.asList((searchString.split(" "))));            
        }
        
        // Empty pieces are dropped and the rest are lowercased, both for the concordance lookup
        // and for the phrase built below.
        Vector<String> searchTerms = new Vector<String>();
        for (int i = 0; i < terms.size(); i++) {            
            String term = terms.get(i);
            if (term.length() > 0) 
                searchTerms.add(term.toLowerCase());
        }
        // Text of spaces alone leaves no term, so nothing is found.
        if (searchTerms.size() == 0)
            return;
        
        exactSearchPhrase_ = new String();
        int exactLen = 0;
        if (searchTerm.searchType == SearchTerm.SearchType.SearchTypeExact) {

            // This joins the lowercased terms with single spaces and then trims the trailing one,
            // so the example above becomes "foo bar".
            for (String tmpTerm : searchTerms) {
                exactSearchPhrase_ = exactSearchPhrase_ + tmpTerm + " ";
                exactLen += tmpTerm.length() + 1;
            }
            // exactLen ends as the phrase length. For "foo bar" the loop adds 4 and 4, and
            // removing the trailing space gives 7.
            --exactLen;
            exactSearchPhrase_ = exactSearchPhrase_.substring(0, exactSearchPhrase_.length() - 1);
        }
        
        for (int i = 0; i < searchTerms.size();i++) {
            // Every term is looked up before any combining takes place, so one missing word in a
            // non-any search stops the whole search early.
            Vector<Integer> wordDocids = Concordance.documentIdsForWord(searchTerms.get(i));
            if (wordDocids.size() == 0) {
                // For an any-word search a word with no hits is simply skipped. For the other
                // types one missing word means no document can qualify, so the result list stays
                // empty.
                if (searchTerm.searchType != SearchTerm.SearchType.SearchTypeAny) {
                    docidsForSearch_.clear();
                    return;
                }
            } else {
                docidsPerWord.add(wordDocids);
            }
        }
        
        // This builds the union in first-seen order. The contains() check is linear, so the cost
        // grows with the square of the hit count.
        if (searchTerm.searchType == SearchTerm.SearchType.SearchTypeAny) {
            // For example, lists [3,5] and [5,9] give [3,5,9].
            for (Vector<Integer> ov : docidsPerWord) {
                for (Integer i : ov) {
                    if (!docidsForSearch_.contains(i))
                        docidsForSearch_.add(i);
                }
            }
            
        } 
        
        else {
   
            // An all-words search keeps each document from the first word's list that also appears
            // in every other word's list. Results follow the order of that first list.
            for (Integer docid : docidsPerWord.get(0)) {
                // Exact searches also take this branch, so their candidates are the documents
                // holding every word; the phrase itself is checked later in pumpSearchResult. For
                // example, lists [3,5,8] and [5,9] give [5].
                boolean doc_contains_all_words = true;

                // The first word's own list is checked too, and it always holds docid.
                for (Vector<Integer> vector : docidsPerWord) {
                    boolean doc_contains_this_word = false;

                    for (Integer docids : vector) {
                        if (docid.equals(docids)) {
                            doc_contains_this_word = true;
                            break;
                        }
                    }

                    if (!doc_contains_this_word) {
                        doc_contains_all_words = false;
                        break;
                    }
                }

                if (doc_contains_all_words)
                    docidsForSearch_.add(docid);
            }
        }
    }
    
    /**
     * beginSearch must run first, since it creates docidsForSearch_ and sets searchTerm_ and
     * exactSearchPhrase_.
     */
    public vReaderSearchResult pumpSearchResult()
    {
        // Each call resumes at currentSearchDocid_ and returns the next match, or null once the
        // list is exhausted. Documents that don't match are consumed and never revisited.
        while (currentSearchDocid_ != docidsForSearch_.size()) {
            // The index is advanced before the document is examined, so document types other than
            // rich text and image are consumed without giving a result.
            DocumentId docid = new DocumentId(docidsForSearch_.get(currentSearchDocid_++));
            boolean doc_matches = false;

            if (docid.GetType() == DocumentId.DocumentType.dtDocument) {
            	RichtextDocument doc = new RichtextDocument(docid);
                if (doc.isValid()) {
                    int numSections = doc.numSections();
                    // A document yields at most one result: the first section that matches. For
                    // non-exact searches every section matches, so the first section of each valid
                    // document is returned.
                    for (int i = 0; i < numSections && doc_matches ==false; i++) {
                        String sectionText = doc.section(i);
                        int st = 0;
                        
                        // Each section is rebuilt as plain text from scratch, and the space flag
                        // starts false, so leading whitespace or a leading p, li or br tag gives a
                        // leading space.
                        StringBuilder plainText = new StringBuilder();
                        
                        // The flag keeps runs of whitespace, and whitespace mixed with those tags,
                        // down to a single space. This lets a plain-text phrase with single spaces
                        // match text that spans line breaks or markup.
                        boolean space = false;
                        
                        // Strip tags and collapse whitespace to get the section's plain text
                        while (st < sectionText.length()) {
                            if (sectionText.charAt(st) == '<') {
                                // Only an opening tag whose name starts with 'p', "li" or "br"
                                // becomes one space, so words from adjacent blocks stay apart.
                                // Closing tags such as "</p>" begin with '/' and add nothing, and
                                // other tags are dropped without a space.
                                if (((sectionText.charAt(st+1) == 'p') ||
                                  (((sectionText.charAt(st+1) == 'l') && (sectionText.charAt(st+2) == 'i')) ||
                                  ((sectionText.charAt(st+1) == 'b') && (sectionText.charAt(st+2) == 'r')))) && (space == false)) {
                                    plainText.append(' ');
                                    space = true;
                                }
                                
                                while ((st < sectionText.length()) && (sectionText.charAt(st) != '>')) {
                                    st++;
                                }
                                
                                st++;
                            
                            } else
                                if ((sectionText.charAt(st) == '\n') || (sectionText.charAt(st) == '\r') ||
                                    (sectionText.charAt(st) == '\t') || (sectionText.charAt(st) == ' ')) {
                                    // Only newline, carriage return, tab and space count as
                                    // whitespace. Other characters, entity text such as &nbsp;
                                    // included, are copied unchanged.
                                    st++;
                                    if (space == false) {
                                        plainText.append(' ');
                                        space = true;
                                    }
                                    
                                } else {
                                    // Any other character, including a '>' outside a tag, is
                                    // copied and allows the next whitespace to add a space again.
                                    plainText.append(sectionText.charAt(st++));
                                    space = false;
                                }
                        }
                        
                        // For example, "a<br>b\n c" becomes "a b c": the br tag and the newline
                        // each add one space, and the following space adds nothing.
                        String pt = plainText.toString();
                        if (searchTerm_.searchType == SearchTerm.SearchType.SearchTypeExact) {
                            // The search runs on a lowercased copy, but the snippet is cut from
                            // the original text, so the result keeps its original capitals.
                            int ptIdx =pt.toLowerCase().indexOf(exactSearchPhrase_);
                            if (ptIdx >= 0) {
                                doc_matches = true;
                                // pt now starts at the phrase, so the snippet shows the match
                                // first instead of the section's opening text.
                                pt = pt.substring(ptIdx);
                            } else
                                doc_matches = false;
                        } else {
                            doc_matches = true;
                        }
                        
                        if (doc_matches)
                        {
                            // Snippets are capped at 100 characters, counted from the start of the
                            // phrase for exact searches.
                            if (pt.length() > 100) {                            	
                                pt = pt.substring(0, 100);
                            }
                            // currentSearchDocid_ already points past this document, so the next
                            // call starts at the following id.
                            return new vReaderSearchResult(doc.title(), pt, doc.documentRef());
                        }
                    }
                }
            }
            
            else
                if (docid.GetType() == DocumentId.DocumentType.dtImageDocument) {
                	ImageDocument doc = new ImageDocument(docid);
                    
                    if (doc.isValid()) {
                        boolean match = true;
                        // Image documents are matched on the title only. The lowercased title is
                        // compared with the lowercased phrase. Any search other than exact
                        // accepts every valid image document in the list.
                        if (searchTerm_.searchType == SearchTerm.SearchType.SearchTypeExact)
                            match = doc.title().toLowerCase().contains(exactSearchPhrase_);
                            
                        if (match) {
                            // The title serves as both the result title and its snippet.
                            return new vReaderSearchResult(doc.title(), doc.title(), doc.documentRef());
                        }
                    }
                }
            
        }
        
        // Reached once every remaining id has been consumed. Later calls keep returning null until
        // beginSearch fills the list again.
        return null;
    }
    
    /**
     * Set by the load methods from NavigationStack.GetInstance(); the navigation methods need one
     * of those to have run first.
     */
    private NavigationStack navigationStack_; 
    
    public String bookName_;
    
    private boolean bookIsRestricted_;
    
    private String exactSearchPhrase_;
    private SearchTerm searchTerm_;
    /**
     * Index of the next docidsForSearch_ entry to examine. pumpSearchResult advances it and
     * beginSearch resets it to 0.
     */
    private int currentSearchDocid_;
    private Vector<Integer> docidsForSearch_;
    
    /**
     * Called by both load methods after the component's database has been opened.
     */
    private void setBookName()
    {       
    	bookName_ =  (new Book()).title();
            
                // css and jscript are static, so they are built once and shared by every instance.
                // The button image paths of the first component to build them stay in effect.
                if (css == null || css.length()==0)
                    css = makeCSS();
                    
                if ((jscript == null || jscript.length() == 0)) {                   
                        // This URL prefix lets a WebView load images from the app's drawable
                        // resources.
                        String bundlePath = "file:///android_res/drawable/";
                        String openButtonString = (bundlePath + component.sectionOpenButton) + ".png";
                        String closeButtonString = (bundlePath + component.sectionCloseButton) + ".png";
                        // makeJS takes the close image first and the open image second, so the
                        // order here matches its parameters.
                        jscript = makeJS(closeButtonString, openButtonString);
                }
        
    }
    
    public static String css;
    
    /**
     * Builds a complete style block for page HTML. The local css hides the static field of the
     * same name, so this method only returns the text and setBookName stores it.
     */
    protected String makeCSS()
    {
        String css = "<style type=\"text/css\">";
        // Elements with class vr2hi get a pale yellow background.
        css += ".vr2hi{background-color:#ffff80;}\n";
        
        css += "ul{padding-left:0.5em;margin-left:1em;}\n";

        css += "ol{padding-left:0.5em;margin-left:1em;}\n";
        css += "ol {list-style-type:decimal;}\n";
        // Ordered lists are numbered by depth: decimal, then lower-case letters, then lower-case
        // roman numerals.
        css += "ol ol {list-style-type:lower-latin;}\n";
        css+="ol ol ol {list-style-type:lower-roman;}\n";

        // The 14px body size is the base that setFontSize in the script scales from.
        css += "body{margin:0;padding:0;background-color:white;font-family:Helvetica;font-size:14px;-webkit-hyphens:auto;-webkit-text-size-adjust: none;}\n";

        css += "table {font-family:Helvetica;font-size:14px;-webkit-text-size-adjust: none;border:1px solid black;border-collapse:collapse;}\n";

        css += "tfoot {font-family:Helvetica;font-size:12px;-webkit-text-size-adjust: none;}\n";

        css += "td{border:0;border-left:1px solid #ccc; padding-left: 2px;padding-right: 2px;}\n";

        css += "tr{vertical-align:top;}\n";
        // Body rows of tables alternate between grey and white.
        css += "tbody tr:nth-child(odd){background:#eee;}\n";
        css += "tbody tr:nth-child(even){background:#fff;}\n";
        css += "thead td{border-bottom: 1px solid black;border-left: 1px solid black;}\n";
        // The first cell of each row has no left border, so only inner columns are divided.
        css += "td:nth-child(1){border-left: 0;}\n";
        css += "h1 {padding-top:11px;padding-bottom:11px; padding-left:8px; padding-right:8px; font-family: Helvetica; font-size:18px; margin:0; border-top:1px solid rgb(222,222,222); border-bottom:1px solid rgb(112,112,112); }\n";

        css += "h2 {font-family:Helvetica;font-size:14px;display:inline;}\n";
        css += "</style>\n";

        return css;
    }

    
    public static String jscript;
    
    /**
     * Builds one script block holding vr2x, toggleBars, setFontSize, consumeClick and GoToAnc. The
     * two image paths are placed inside single-quoted JavaScript strings.
     */
    protected String makeJS(String closeButtonString, String openButtonString)
    {
        String jscript = "<script type=\"text/javascript\">\n";
        // vr2x(n) shows or hides the element vr2s+n and sets icon vr2i+n to the close image while
        // the section is expanded. It stops the click from propagating further, and toggleBars
        // signals through a togglebars: URL.
        jscript += "function vr2x(n) {consumeClick(); var e = document.getElementById(\"vr2s\"+n); var t = document.getElementById(\"vr2t\"+n); var i = document.getElementById(\"vr2i\"+n); if (e.style.display == \"none\") { e.style.display = \"block\"; i.src='";
        
        jscript += closeButtonString;
        jscript += "';} else { e.style.display = \"none\"; i.src='";

        jscript += openButtonString;
        jscript += "';} } function toggleBars(){document.location=\"togglebars:\"}\n";
        // Footer and h1 sizes keep their CSS ratios to the 14px body size (12/14 and 18/14). For
        // example, size 21 gives 18px footers and 27px headings.
        jscript += "function setFontSize(size){var body = document.getElementsByTagName('body')[0];body.style.fontSize= size+'px'; var tables = document.getElementsByTagName('table'); for (var i = 0; i < tables.length; i++){tables[i].style.fontSize = size+'px';} var tfoots = document.getElementsByTagName('tfoot'); for (var i = 0; i < tfoots.length; i++){tfoots[i].style.fontSize = (size*12.0/14.0)+'px';}  var h1s = document.getElementsByTagName('h1');for (var i = 0; i < h1s.length; i++){h1s[i].style.fontSize = (size*18.0/14.0)+'px';}}\n";
        // consumeClick reads window.event, so it works only where the browser exposes the current
        // event as a global.
        jscript += "function consumeClick(){var evt = window.event;evt.cancelBubble = true; if (evt.stopPropagation) evt.stopPropagation();}\n";
        // GoToAnc expands the section that contains the named anchor. It takes N from the parent's
        // id "vr2tN" and always shows the close image.
        jscript += "function GoToAnc(n, name){var t = document.getElementsByName(name)[0].parentNode;num=t.id.toString().replace('vr2t','');var i = document.getElementById(\"vr2i\"+num);var e = document.getElementById(\"vr2s\"+num);e.style.display = 'block';i.src='";

        // GoToAnc only expands: unlike vr2x it never collapses a section or shows the open image.
        jscript += closeButtonString;
        jscript += "';";
        jscript += "}";
        jscript += "</script>";
        return jscript;

    }

    /**
     * Opens the book straight at a search hit. The setup is the same as in componentDidLoad, but
     * stored history is not replayed; navigateToDocument clears the stack and makes the hit's
     * document its root.
     */
    public void componentDidLoadWithSearchResult(Context appContext, vReaderSearchResult searchResult)
    {
    	context_ = appContext;
    	vreader.BookCreatorID = component.UniqueID;
    	// The database must be open before setBookName runs and before navigateToDocument sends
    	// its docref query through SQLiteImpl.
    	SQLiteImpl.createSQLiteDatabase(component.componentPath);
        setBookName();
        navigationStack_ = NavigationStack.GetInstance();
        
        // The empty previousBookCreator means no book entry is placed under the document.
        navigateToDocument(searchResult.docRef(), "");        
    }
    
    /**
     * Order matters: the database must be open and navigationStack_ must be set before the stack
     * navigates or goHome runs.
     */
    public void componentDidLoad(Context appContext)
    {
    	context_ = appContext;
    	vreader.BookCreatorID = component.UniqueID;
    	SQLiteImpl.createSQLiteDatabase(component.componentPath);
        setBookName();
        navigationStack_ = NavigationStack.GetInstance();
        
        // Stored history is replayed only when it has more than one entry. Otherwise the reader
        // starts from the home screen.
        if (!navigationStack_.Empty() && navigationStack_.Size() > 1 ) {
            // With two or more stored entries, navigation restarts from the bottom entry with the
            // stack's navigation lock set.
            navigationStack_.setNavigationLock(true);
            navigationStack_.SetCurrent(0);
            navigationStack_.NavigateToCurrent();
        } else {
            // With zero or one stored entry the history is discarded, because goHome clears the
            // stack.
            goHome();
        }
    }

    /**
     * Index 0 is fetched before the check, so the module is expected to have at least one index.
     */
    public void launchModuleWithId(int moduleId)
    {                
        pelsaTra.iface.vReader.Module mod = new pelsaTra.iface.vReader.Module(moduleId);        
        Index idx = new Index(mod.indexIdForIndex(0));

        // When a module has one index holding one entry, its first target is opened directly and
        // the module screen is skipped.
        if (mod.indexCount() == 1 && idx.size() == 1) {
            // The first entry's first target is used and is launched with no section name and no
            // replacement entry.
            IndexEntry entry = idx.entryForIndex(0);
            DocumentId docid = entry.targetAtIndex(0);
            launchDocumentWithId(docid, "", null);
        } else {
            // Otherwise an entry for the module's first index is pushed and the stack shows it.
            ModuleNavigationEntry nav = new ModuleNavigationEntry(moduleId, mod.indexIdForIndex(0));
            navigationStack_.Push(nav);
            navigationStack_.NavigateToCurrent();
        }
    }

    /**
     * Looks up the document id for a docref and launches it. A null cursor or an unknown docref
     * does nothing, and the stack and screen stay as they were.
     */
    public void navigateToDocument(String documentRef, String sectionName, NavigationEntry navigationEntry)
    {
    	// Doubling single quotes keeps the docref inside the SQL string literal, so O'Neil is sent
    	// as 'O''Neil'.
    	Cursor result = SQLiteImpl.executeRequest("SELECT document_id FROM document WHERE docref='"+String.valueOf(documentRef).replace("'", "''") + "';");
        if (result !=null && result.moveToFirst()) {
        	// Only the first matching row is used.
        	int docid = result.getInt(result.getColumnIndex("document_id"));
            result.close();
            DocumentId documentId = new DocumentId(docid);
            // When navigationEntry is non-null and the document is navigable, it replaces the
            // current stack entry before the new entry is pushed.
            launchDocumentWithId(documentId, sectionName, navigationEntry);
        }
    }
    
    public void navigateToDocument(String documentRef, String previousBookCreator)
    {
        // The stack is cleared first, so the target becomes the root of the history. A non-empty
        // previousBookCreator puts a book entry below it, and an unknown docref or unmapped type
        // falls back to the home screen.
        navigationStack_.Clear();
        
        NavigationEntry nav = null;
        
        Cursor result = SQLiteImpl.executeRequest("SELECT document_id FROM document WHERE docref='" + String.valueOf(documentRef).replace("'", "''") + "';");

        if (result !=null && result.moveToFirst()) {
        	int docid = result.getInt(result.getColumnIndex("document_id"));
            result.close();
            DocumentId documentId = new DocumentId(docid);
            
            // Uses the same type-to-entry mapping as launchDocumentWithId, except that algorithm
            // steps and ends always start at step 0.
            switch (documentId.GetType())
            {
                case dtDocument :
                case dtTabbedDocument :
                case dtAlgorithmStart :  
                  nav = new DocumentNavigationEntry.RichtextDocumentNavigationEntry(documentId, "");
                  break;
                case dtImageDocument :
                case dtCalculatorDocument : 
                  nav = new DocumentNavigationEntry(documentId);
                  break;
                case dtIndexDocument :
                  nav = new DocumentNavigationEntry.IndexDocumentNavigationEntry(documentId);
                  break;
                case dtAlgorithmStep :
                case dtAlgorithmEnd : 
                  nav = new DocumentNavigationEntry.AlgorithmDocumentNavigationEntry(documentId, 0L);                     
                  break;
                // Module, module list and any other type leave nav null, which sends the user
                // home.
                default:
                  break;
            }
        }
        
        if (nav != null) {
            if (!previousBookCreator.equals("")) {
                BookNavigationEntry bookNav = new BookNavigationEntry(previousBookCreator);
                navigationStack_.Push(bookNav);
            }
            navigationStack_.Push(nav);
            navigationStack_.NavigateToCurrent();
        } else {
            goHome();
        }
    }
    
    public void goHome()
    {        
        ModuleList ml = new ModuleList();
        
        // Clearing first makes the module list, or the single module, the root of the history.
        navigationStack_.Clear();
        
        // Several modules open the module list, and exactly one module opens directly. With no
        // modules nothing is shown.
        if (ml.size() > 1) {
            NavigationEntry nav = new NavigationEntry(NavigationEntry.EntryType.etModuleList);
            NavigationStack.GetInstance().Push(nav);
            // The list screen is started directly, not through NavigateToCurrent as module
            // launches are.
            displayScreenWithType(ScreenTypes.screenModuleList);
        } else if (ml.size() > 0) {            
            // A single module goes through launchModuleWithId, which may skip ahead to its only
            // document.
            launchModuleWithId(ml.moduleIdForIndex(0));
        }
    }
    
    public void displayScreenWithType(ScreenTypes type)
    {
    	// The current activity is used in preference to the stored context. Whichever is chosen
    	// must be an Activity, or the cast below throws ClassCastException.
    	Context cur;
    	if(vreader.currentActivity != null)
    		cur = vreader.currentActivity; 
    	else
    		cur = context_;
    	
        switch(type)
        {
            case screenModuleList: 
                  // Every screen and document this class starts uses request code 1.
                  Intent myIntent = new Intent(cur, ModuleListActivity.class);
                  ((Activity) cur).startActivityForResult(myIntent, 1);
                  break;

            case screenModule:     
                  Intent myIntent1 = new Intent(cur, ModuleActivity.class);
        		  ((Activity) cur).startActivityForResult(myIntent1, 1);
                  break;

            default:
                  break;
        }
    }
    
    /**
     * The caller must have run a load method, since navigable documents use navigationStack_.
     */
    public void launchDocumentWithId(DocumentId documentId, String sectionName, NavigationEntry navigationEntry)
    {
        // Navigable documents go through the navigation stack. Any other document is shown
        // directly and leaves the stack untouched.
        if (documentId.NavigableP()) {
            if (navigationEntry != null) {
                // Replace runs before anything is pushed, so it acts on the entry that was current
                // when this method was called.
                navigationStack_.Replace(navigationEntry);
            }
            
            if (documentId.GetType() == DocumentId.DocumentType.dtModuleList) {
                // A module list id shows the list screen without pushing an entry.
                displayScreenWithType(ScreenTypes.screenModuleList);
            } else 
                if (documentId.GetType() == DocumentId.DocumentType.dtModule) {
                    // The packed id holds the index number in its low 12 bits and the module id in
                    // the next 12 bits, so each is 0..4095. For example, packedId 0x003005 gives
                    // module 3 and index 5.
                    int docid = documentId.packedId;
                    
                    int idx = docid & 0xfff;

                    int mod = (docid >> 12) & 0xfff;

                    ModuleNavigationEntry nav = new ModuleNavigationEntry(mod, idx);               
                    navigationStack_.Push(nav);
                    navigationStack_.NavigateToCurrent();                
                                        
                } else {
                    NavigationEntry nav = null;
                    
                    switch (documentId.GetType()) {
                        case dtDocument :
                        case dtTabbedDocument :
                        case dtAlgorithmStart :    
                          nav = new DocumentNavigationEntry.RichtextDocumentNavigationEntry(documentId, "");
                          break;
                        case dtImageDocument :
                        case dtCalculatorDocument :
                          nav = new DocumentNavigationEntry(documentId);
                          break;
                        case dtIndexDocument :
                          nav = new DocumentNavigationEntry.IndexDocumentNavigationEntry(documentId);
                          break;
                        case dtAlgorithmStep :
                        case dtAlgorithmEnd : 
                          try {
                            // The section name is read as the algorithm step number. An empty or
                            // non-numeric name falls back to step 0.
                            long step = Integer.parseInt(sectionName);
                            // For example, "12" gives step 12. A number beyond int range, such as
                            // "3000000000", fails the parse and gives step 0 even though the step
                            // is a long.
                            nav = new DocumentNavigationEntry.AlgorithmDocumentNavigationEntry(documentId, step);
                          } catch (Exception e) {
                            nav = new DocumentNavigationEntry.AlgorithmDocumentNavigationEntry(documentId, 0L);                          
                          }
                          break;
                        default:
                          break;
                    }
                    
                    navigationStack_.Push(nav);
                    navigationStack_.NavigateToCurrent();
                }
        } else {
            displayDocumentWithId(documentId);                
        }
    }
    
    public void displayInfoForType(int type)
    {
    	
    }

    /**
     * Starts the activity for a document that is not navigable. The Intent carries no extras, so
     * only the document's type chooses the activity.
     */
    public void displayDocumentWithId(DocumentId docId)
    {   	
    	Context cur;
    	if(vreader.currentActivity != null)
    		cur = vreader.currentActivity; 
    	else		
    		cur = context_;    			
    	
        // Types without a case, such as module and module list, start nothing.
        switch(docId.GetType())
        {
            case dtDocument:
            case dtTabbedDocument: 
            case dtAlgorithmStart: 
            case dtAlgorithmStep: 
            case dtAlgorithmEnd:  
            	// All rich text and algorithm types share one HTML activity.
            	Intent myIntent = new Intent(cur, DocumentMegaHTMLActivity.class);
        		((Activity) cur).startActivityForResult(myIntent, 1);            
                break;
                
            case dtImageDocument:
            	Intent myIntent1 = new Intent(cur, ImageDocumentActivity.class);
        		((Activity) cur).startActivityForResult(myIntent1, 1);            
                break;
            case dtIndexDocument:
            	Intent myIntent2 = new Intent(cur, IndexDocumentActivity.class);
        		((Activity) cur).startActivityForResult(myIntent2, 1);            
                break;
            case dtCalculatorDocument:
            	Intent myIntent3 = new Intent(cur, CalculatorDocumentActivity.class);
        		((Activity) cur).startActivityForResult(myIntent3, 1);            
                break;        
            default:
                break;
        }
    }
    
    public boolean bookIsRestricted()
    {
        return bookIsRestricted_;
    }
    
    /**
     * Returns null until a load method has run.
     */
    public NavigationStack navigationStack()
    {
        return navigationStack_;
    }
    
    /**
     * set() copies all three fields, and nothing else.
     */
    public static class DefaultWeightOrHeight
    {
        public void set(DefaultWeightOrHeight dwoh)
        {
            value_ = dwoh.value_;
            unitsIndex_ = dwoh.unitsIndex_;
            partsIndex_ = dwoh.partsIndex_;
        }
        
        /**
         * The two index fields are stored as given, and nothing here checks their range.
         */
        public double value_;
        
        public int unitsIndex_;
        public int partsIndex_;
    }
    
    /**
     * Stays in step with whether defaultWeight_ is non-null, because SetDefaultWeight updates both
     * together.
     */
    private boolean defaultWeightSet_;
    private DefaultWeightOrHeight defaultWeight_;

    /**
     * On success the stored values are copied into the caller's object. When no default is set the
     * method returns false and leaves that object unchanged.
     */
    public boolean GetDefaultWeight(DefaultWeightOrHeight weight)
    {
        boolean result;
        if (defaultWeightSet_) {
            // weight must be non-null when a default is set, since set() writes into it.
            weight.set(defaultWeight_);
            result = true;
        } else
            result = false;
        
        return result;
    }
    
    /**
     * This stores the caller's object itself, so later changes to it change the default. Passing
     * null clears the default.
     */
    public void SetDefaultWeight(DefaultWeightOrHeight weight)
    {
        defaultWeight_ = weight;
        if (defaultWeight_ != null)
            defaultWeightSet_ = true;
        else
            defaultWeightSet_ = false;
    }
    
    private boolean defaultHeightSet_;
    private DefaultWeightOrHeight defaultHeight_;

    /**
     * Works like GetDefaultWeight: it copies the stored height into height and returns true, or
     * returns false and leaves height untouched.
     */
    public boolean GetDefaultHeight(DefaultWeightOrHeight height)
    {
        boolean result;
        if (defaultHeightSet_) {
            height.set(defaultHeight_);
            result = true;
        } else
            result = false;
        return result;
    }

    /**
     * Like SetDefaultWeight, this keeps the caller's object itself, not a copy, and null clears
     * the default.
     */
    public void SetDefaultHeight(DefaultWeightOrHeight height)
    {
        defaultHeight_ = height;
        if (defaultHeight_ != null)
            defaultHeightSet_ = true;
        else
            defaultHeightSet_ = false;
    }

    
}
