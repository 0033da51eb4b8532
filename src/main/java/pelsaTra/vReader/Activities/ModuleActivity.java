/*
 * Lists the entries of a module's selected index, with a search box that keeps entries whose
 * titles start with the typed text and letter sections for fast scrolling. onCreate calls
 * setModule, which subclasses replace, and finishes the activity if setModule returns false.
 * Otherwise it wires the search box, buttons and adapter. selectIndex shows a progress dialog and
 * starts loading the index, passing handlerSetAdapter, which refills the adapter and closes the
 * dialog. EfficientAdapter holds the entry numbers being shown, so each row and item id maps back
 * to getListSize and getEntryTitle. A tapped entry opens its only target, or a chooser when it has
 * more than one.
 */
package pelsaTra.vReader.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pelsaTra.iface.vReader.Book;
import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.iface.vReader.Document;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.ImageDocument;
import pelsaTra.iface.vReader.Index;
import pelsaTra.iface.vReader.IndexDocument;
import pelsaTra.iface.vReader.IndexEntry;
import pelsaTra.iface.vReader.ModuleList;
import pelsaTra.iface.vReader.ModuleNavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.PelsaTraReader;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.medical.views.R;

public class ModuleActivity extends StackPopActivity 
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vreader_moduleactivity);

        ImageView container_button = (ImageView)findViewById(R.id.ImageButtonLibrary);
        ImageView book_top_button  = (ImageView)findViewById(R.id.ImageButtonIndex);
        listView = (ListView)findViewById(R.id.ListView01_Module);
        searchBox = (EditText)findViewById(R.id.EditText01_Module);
        final LinearLayout tabBar = (LinearLayout)findViewById(R.id.LinearLayout_Module);
        ImageView info = getTitleButton( R.drawable.info_button );
        
        tabBar.requestFocus();
        // setModule has to run before the adapter is built, because it sets m_index and the list's
        // item-click listener, and getListSize reads m_index.
        if( !setModule() )
        	finish();
        else
        {
        	searchBox.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	        searchBox.addTextChangedListener(new TextWatcher() {
	            
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	((EfficientAdapter)listView.getAdapter()).setFilter(s.toString());
	            }
	            
	            public void beforeTextChanged(CharSequence s, int start, int count,
	                    int after) {}
	            
	            public void afterTextChanged(Editable s) {}
	        });
	        
	        searchBox.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only a key event carrying Enter hides the keyboard. Returning false leaves
					// the default editor action in place.
					if(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)  
		            {  
		                InputMethodManager in = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		                in.hideSoftInputFromWindow(v.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		            }  
					return false;
				}
			});
	        
	        searchBox.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the search box hides the tab bar. Returning false lets the box
					// still take focus and place the cursor.
					tabBar.setVisibility(View.GONE);
					return false;
				}
			});
	        
	        ModuleList ml = new ModuleList();
	        
	        // With only one module, the top button's container is hidden but keeps its layout
	        // space.
	        if( ml.size() == 1 )((View)book_top_button.getParent()).setVisibility(View.INVISIBLE);
	        
	        container_button.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) { exitComponent(); }
	        });
	        
	        book_top_button .setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) { navigateToTop(); }
	        });
	        listView.setOnTouchListener(new  View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the list brings back the tab bar and closes the keyboard. Returning
					// false lets the list still scroll and take clicks.
					tabBar.setVisibility(View.VISIBLE);
					InputMethodManager in = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
	                in.hideSoftInputFromWindow(v.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					return false;
				}
			});
	        
	        // The adapter starts with an empty list. It is filled when handlerSetAdapter calls
	        // setFilter("") after the index content loads; an index document (no module index)
	        // has its entries already.
	        EfficientAdapter adapter = new EfficientAdapter(ml);
	        listView.setFastScrollEnabled(true);
	        listView.setAdapter( adapter );
	        if( m_index == null )
	        	adapter.setFilter( "" );
	        listView.requestFocus();
	        
	        Book book = new Book();
	        // With an empty about text the info button is hidden, though its click listener is
	        // still set below.
	        if( book.aboutText().equals( "" ) )
	        {
	        	info.setVisibility( View.INVISIBLE );
	        }
	        info.setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					Intent myIntent = new Intent( ModuleActivity.this, InfoActivity.class );
					myIntent.putExtra( "Options", "About" );
					ModuleActivity.this.startActivity(myIntent);
				}
			});
	        // This replaces the index title that selectIndex set during setModule.
	        setTitle( 	new Book().title() );
		}
    }
    
    protected boolean setModule()
    {
        ImageView index_button = (ImageView)findViewById(R.id.ImageButtonIndexes);
        NavigationStack nav_stack = NavigationStack.GetInstance();
        // A current entry of another type makes the cast throw, so setModule returns false and
        // onCreate finishes. A null entry casts without error, hence the check below.
        try{ m_state = (ModuleNavigationEntry)nav_stack.Current(); } catch (Exception e){ return false; }
        
        if( m_state == null )
        { navigateToTop(); return false;}

        m_module = new pelsaTra.iface.vReader.Module( m_state.module_id_ );

        int i_count = m_module.indexCount();
        // This is the dialog's checked item until the loop below finds the position whose Index
        // equals m_index.
        selected = m_module.moduleId() - 1;
        // A module with a single index hides the chooser and gets no listener.
        if( i_count == 1 )
            ((View)index_button.getParent()).setVisibility(View.INVISIBLE);
        else 
	        index_button.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            { 
		            AlertDialog.Builder builder = new AlertDialog.Builder(ModuleActivity.this);
		            builder.setCancelable( true );
		            builder.setTitle( R.string.vreader_select_Index );
		            
		            // The titles are read again each time the button is tapped.
		            String[] items = new String[m_module.indexCount()];
		            for( int i = 0; i < items.length; ++i )
		            {
		            	Index idx = new Index( m_module.indexIdForIndex(i) );
		   	            items[ i ] = idx.title();
		   	            if( idx.equals(m_index) )
		   	            	selected = i;
		            }
	        		builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() 
	        				{
	        		    		@Override
	        		    		public void onClick(DialogInterface dialog, int item) 
	        		    		{
	        		    			selectIndex( m_module.indexIdForIndex(item) );
	        		    			// For example, choosing an index whose id is 3 stores 2 as the
	        		    			// checked item for the next time the dialog opens.
	        		    			selected = m_module.indexIdForIndex(item) - 1;
	        						dialog.dismiss();
	        		    		}
	        				}
	        		);
		            AlertDialog alert = builder.create();
		            alert.show();
	            }
	        });
        // Loads the index saved in the navigation entry, so coming back to this activity restores
        // the last chosen index.
        selectIndex( m_state.current_index_ );

        listView.setOnItemClickListener( new OnItemClickListener() 
        {
			@Override
			public void onItemClick( AdapterView<?> parent, View v, int position,long id ) 
			{
				// The id comes from getItemId and is an entry number, not a row, so it stays
				// correct while a filter is active.
				final IndexEntry ie = m_index.entryForIndex((int)id);
				final int count = ie.targetCount();
				// Entries with several targets open a chooser. Otherwise the first target opens
				// directly.
				if( count > 1 )
				{
			            AlertDialog.Builder builder = new AlertDialog.Builder(ModuleActivity.this);
			            builder.setCancelable( true );
			            builder.setTitle( "Choose a Document" );
			            
			            String[] items = new String[count];
			            for( int i = 0; i < items.length; ++i )
			            {
			            	DocumentId docid = ie.targetAtIndex(i);
			            	// The document type decides which class reads the title. Any other
			            	// type is read as a plain Document.
			            	switch( docid.GetType() )
			            	{
			            	case dtImageDocument:
			            		items[i] = new ImageDocument(docid).title();
			            		break;
			            	case dtIndexDocument:
			            		items[i] = new IndexDocument(docid).title();
			            		break;
			            	case dtCalculatorDocument:
			            		items[i] = new CalculatorDocument(docid).title();
			            		break;
			            	default:
			            		items[i] = new Document(docid).title();
			            	}
			            }
		        		builder.setItems(items, new DialogInterface.OnClickListener() 
		        				{
		        		    		@Override
		        		    		public void onClick( DialogInterface dialog, int item ) 
		        		    		{
		        		    			dialog.dismiss();
		        		    			DocumentId docid = ie.targetAtIndex(item);
		        						// The current navigation entry is passed as the place the
		        						// new document was opened from.
		        						PelsaTraReader.getInstance().launchDocumentWithId(docid, "", NavigationStack.GetInstance().Current());
		        		    		}
		        				}
		        		);
			            AlertDialog alert = builder.create();
			            alert.show();
				}
				else
				{
					DocumentId docid = ie.targetAtIndex(0);
					PelsaTraReader.getInstance().launchDocumentWithId(docid, "", NavigationStack.GetInstance().Current());
				}
			}
		});
        return true;
    }
    
    private void showDialog()
    {
        // A new dialog is created only when none is showing, so repeated index selections don't
        // stack dialogs.
        if( dialogProgress == null ||!dialogProgress.isShowing())
        {
        	dialogProgress = new ProgressDialog( this );
        	dialogProgress.setCancelable( false );
        	dialogProgress.setMessage( getString(R.string.dialog_loading) );
        	dialogProgress.show();
        }
    }
    
    private void dismissDialog()
    {
        // dismiss can throw IllegalArgumentException once the dialog's window is gone. In that
        // case the exception is only printed and the field is not cleared.
        if(dialogProgress != null && dialogProgress.isShowing()) 
        {
        	try
        	{
        		dialogProgress.dismiss();
        		dialogProgress = null;
        	}
        	catch( IllegalArgumentException e )
        	{
        		e.printStackTrace();
        	}
        }
    }
    
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it. That
     * thread is the activity's main thread, so handleMessage can update the list.
     */
    private Handler handlerSetAdapter = new Handler()
    {	            	
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		((EfficientAdapter)listView.getAdapter()).setFilter( "" );
    		dismissDialog();
    	}
    };

    private void selectIndex( int i )
    {
    	showDialog();
        // The choice is written back into the navigation entry so that the entry keeps the current
        // index.
        m_state.current_index_ = i;
        m_index = new Index( i );
        // handlerSetAdapter is handed to the load so that the list and dialog can be updated when
        // content arrives.
        m_index.getContent( handlerSetAdapter );
        setTitle(m_index.title());
    }
    
    protected int getListSize()
    {
    	int listIndexSize = 0;
    	// Before any index is set, and in subclasses that never set m_index, the list size is 0.
    	if( m_index != null )
    		listIndexSize =  m_index.size();
    	return listIndexSize;
    }
    
    protected String getEntryTitle( int i )
    {
    	return m_index.entryForIndex( i ).title();
    }
  
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        // The list gets focus again only when the new orientation is landscape.
        if( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            listView.requestFocus();
        }
    }
    
    /**
     * -1 until setModule sets it.
     */
    private int selected = -1;
    private EditText searchBox;
    protected ListView listView;       
    private Index m_index;
    private pelsaTra.iface.vReader.Module m_module;
    private ModuleNavigationEntry m_state;
    private ProgressDialog dialogProgress;
    
    private class EfficientAdapter extends SectionBaseAdapter {
    	
        private LayoutInflater mInflater;
        private ModuleList ml;
        /**
         * Entry numbers in display order. Rows are positions in this list.
         */
        private List<Integer> filtered;
        
        public EfficientAdapter(ModuleList ml) {
        	Log.e("ModuleActivity", "Constructor");
            mInflater = LayoutInflater.from(ModuleActivity.this);
            this.ml = ml;
            filtered = new ArrayList<Integer>();
        }
        
        public void setFilter( String filter )
        {
        	filtered = new ArrayList<Integer>( getListSize() );
        	if( filter.equals("") )
        	{
        		listView.setFastScrollEnabled(true);
            	listView.setAdapter( this );
        		for( int i = 0; i < getListSize(); ++i ) 
        			filtered.add( new Integer( i ) );
        		process();
        	}
        	else
        	{
	            listView.setFastScrollEnabled(false);
	        	String tmp_str;
	        	for( int i = 0; i < getListSize(); ++i ) 
	        	{
	        		tmp_str = getEntryTitle(i);
	        		
	    			// Make sure 'filter' is not longer than 'tmp_str',
	        		// otherwise substring would throw
					if(filter.length() <= tmp_str.length())
					{		
					    // Case-insensitive prefix match: "ab" keeps "Abdomen" but not "Cab".
					    // Matches stay in entry order and are not sorted.
					    if (filter.equalsIgnoreCase(tmp_str.substring(0,filter.length())))
					    {
					    	filtered.add( new Integer( i ) );
					    }
					}
	        		
	        	}
        	}
        	notifyDataSetChanged();
        }

        public int getCount() {
            return filtered.size();
        }

        public Object getItem(int position) {
            // The item is the row position itself, not an entry.
            return position;
        }

        public long getItemId(int position) {
            // The id is the entry number shown at that row. If the filter leaves entries 4 and 9,
            // row 1 has id 9.
            return filtered != null ? filtered.get(position) : position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row reuses its ViewHolder instead of inflating and looking up the
            // TextView again.
            if (convertView == null) 
            {
                convertView = mInflater.inflate(R.layout.vreader_moduleactivity_listview, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.TextView01);
                holder.textView.setTextColor(Color.BLACK);
                convertView.setTag(holder);
            } 
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row is mapped through filtered, so its title belongs to the entry the row shows.
            if( filtered != null )
            	holder.textView.setText(getEntryTitle(filtered.get(position)));
            else
                holder.textView.setText(getEntryTitle(position));
            return convertView;
        }
        
        public class ViewHolder {
            public TextView textView;
        }

		@Override
		public int getSectionForPosition(int position) {
			
			// The row belongs to the last section that starts at or before it, or to the first
			// one. Sections start in row order, also when the entries keep their own order, and a
			// row without a title stays in the section above it.
			int section = 0;
			// For example, with sections A at row 0, B at row 3 and C at row 7, row 5 is in
			// section 1 (B).
			while (section + 1 < sections.length && positions.get(sections[section + 1]) <= position)
				section++;
			return section;
		}

		@Override
		public void process() {
			// When the module list does not support a sort-order field, entries are sorted by
			// title, ignoring case. Otherwise they keep their entry order.
			if( !ml.supportsSortOrderField )
			{
				Collections.sort(filtered,
					new Comparator<Integer>(){

						@Override
						public int compare( Integer object1, Integer object2 ) {
							// A null entry number is read as entry 0.
							if( object1 == null ) object1=0;
							if( object2 == null ) object2=0;
							return( getEntryTitle(object1).compareToIgnoreCase(getEntryTitle(object2)) );
						}
					}
				);
			}
			ArrayList<String> helper = new ArrayList<String>(30);
			
			positions = new HashMap<String, Integer>(30);
			
			String letter,tmp;
			for (int i = 0; i < filtered.size(); i++) 
			{
				tmp = getEntryTitle( filtered.get(i) );

				// An empty title starts no section.
				if (tmp.length()>0)
				{	
					// The first row whose title starts with a given uppercased letter records that
					// letter's section. For example, "apple", "Avocado", "banana" give A at row 0
					// and B at row 2. A letter that comes back later keeps its first row.
					letter = tmp.substring(0, 1).toUpperCase();
		
					if(positions.get( letter ) == null)
		            {
		                positions.put(letter, Integer.valueOf(i));
		                helper.add(letter);
		            }
				}
			}
			
			// Sections are kept in the order their letters first appear. getSectionForPosition
			// reads them together with positions.
			sections = new String[helper.size()];
			for(int i=0; i<helper.size(); i++)
		    {
		    	sections[i] = helper.get(i);
		    }
		}
    }
}
