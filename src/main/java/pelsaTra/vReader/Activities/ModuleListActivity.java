/*
 * Shows the current book's modules as a list that can be fast-scrolled by letter, and opens the
 * chosen module when a row is tapped. onCreate builds one Module per list index into
 * m_moduleCache. It then creates the adapter, whose constructor sorts that cache by name (unless
 * the list supports its own sort order field) and builds the letter sections. Rows are drawn from
 * the cache by position, and clicks read it the same way. The title bar button opens the about
 * page, and the library button closes the component. If the navigation stack has no current entry,
 * the activity finishes at once.
 */
package pelsaTra.vReader.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import pelsaTra.iface.vReader.Book;
import pelsaTra.iface.vReader.ModuleList;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.PelsaTraReader;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.medical.views.R;

public class ModuleListActivity  extends StackPopActivity
{  
	private ModuleList m_moduleList;
	/**
	 * One Module per list index, filled in onCreate before the adapter exists. process() may sort
	 * it in place, so after that a row position indexes this array rather than the list.
	 */
	private pelsaTra.iface.vReader.Module[] m_moduleCache;
	/**
	 * Row count shared by onCreate, the adapter and the row styling. It is 0 when the list is not
	 * valid.
	 */
	private int m_logicalRows;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
        
			this.setContentView(R.layout.vreader_modulelistactivity);

			// Without a current navigation entry nothing is wired up and the activity finishes.
			// The content view has already been set by then.
			if(NavigationStack.GetInstance().Current() != null)
			{
			 m_moduleList = new ModuleList();

			 // An invalid list gives zero rows, so the cache and the list are both empty.
			 m_logicalRows = m_moduleList.valid() ? m_moduleList.size() : 0;

			 m_moduleCache = new pelsaTra.iface.vReader.Module[m_logicalRows];
			for(int i=0; i < m_logicalRows; ++i)
			{
				m_moduleCache[i] = new pelsaTra.iface.vReader.Module(m_moduleList.moduleIdForIndex(i));
			}

			ListView list = (ListView) findViewById(R.id.ListView01_moduleList);
       
         // StackPopActivity.setTitle adds this to the book name it shows, or shows the name alone
         // when the two are equal.
         String bookName =((new Book().title()));
		 setTitle(bookName);
		 
		 // this if is to remove the about button if there is no about HTML
		 ImageView aboutButton = getTitleButton(R.drawable.info_button);
		 // A second Book instance, used only to check whether there is about text.
		 Book book = new Book();
		 
		 // INVISIBLE keeps the button's space in the title bar. The click listener below is still
		 // attached either way.
		 if ( book.aboutText().equals("" )) 
			 aboutButton.setVisibility(View.INVISIBLE);
		 
			aboutButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent myIntent = new Intent(ModuleListActivity.this, InfoActivity.class);
					myIntent.putExtra("Options", "About"); 
					ModuleListActivity.this.startActivity(myIntent);
				}
			});            

         // The adapter's constructor runs process(), so the cache is already sorted before any row
         // is drawn or clicked.
         list.setAdapter(new ModuleListAdapter(m_moduleList)); 
         list.setFastScrollEnabled(true);
         list.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {         
        	 public void onItemClick(AdapterView<?> list, View view, int position, long id) 
        	 {
        		 // position indexes the sorted cache, the same array getView reads, so the
        		 // launched id belongs to the name shown in that row.
        		 PelsaTraReader.getInstance().launchModuleWithId(
        				 m_moduleCache[position].moduleId());        					  		       
        	 }
         });
         
         ImageView containerHomeButton = (ImageView)findViewById(R.id.ImageButtonLibrary);

         containerHomeButton.setOnClickListener(new View.OnClickListener(){
        	 public void onClick(View v) {        		 
        		  // Sets RESULT_EXIT and finishes; each parent's onActivityResult then passes the
        		  // result on.
        		  exitComponent();
        	 }
         });
			}
			else
			{
				finish();
			}
	}
	
	/**
	 * Adapter over m_moduleCache. It builds the section letters in process() and draws each row
	 * with the module name and an optional icon.
	 */
	private class ModuleListAdapter extends SectionBaseAdapter
    {  
        private LayoutInflater mInflater;
        private ModuleList m_moduleList;
        private String baseComponentUrl;
        
        public ModuleListAdapter(ModuleList moduleList)
        {
        	mInflater = LayoutInflater.from(ModuleListActivity.this);
            m_moduleList =  moduleList;
            
            process();
            
            // Each icon path is this string joined directly to the module's image path, with no
            // separator added.
            baseComponentUrl = PelsaTraReader.getInstance().component.componentPath;
        }

        public int getCount() 
        {
            // Uses the outer row count, which equals the cache length.
            return m_logicalRows;
        }

        public Object getItem(int position) 
        {
            // Returns the boxed position, not the module.
            return position;
        }

        public long getItemId(int position) 
        {
            return position;             
        }
        
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ViewHolder holder;
            // Only newly inflated rows are set up here; recycled rows reuse the views cached in
            // their tag.
            if (convertView == null) 
            {
                convertView = mInflater.inflate(R.layout.vreader_modulelistactivity_listview, null);
                holder = new ViewHolder();
                holder.textView = (TextView)convertView.findViewById(R.id.TextView01_moduleListList);
                holder.textView.setTextColor(Color.BLACK);
                holder.imageView = (ImageView)convertView.findViewById(R.id.ImageView01_moduleListList);

                // With fewer than five modules, rows get a gradient background, extra vertical
                // padding and centred text. All rows share one count, so recycled rows keep the
                // same look.
                if(m_logicalRows < 5)
                {
                	convertView.setBackgroundResource(R.drawable.list_gradient);
                	convertView.setPadding(15, 35, 0, 35);
                	holder.textView.setGravity(Gravity.CENTER);
                }

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.textView.setText(m_moduleCache[position].name());
            
            String imagePath = (baseComponentUrl + m_moduleCache[position].getImagePath());
            File f = new File(imagePath);
            
            // A recycled row drops the icon of the module it showed before.
            holder.imageView.setImageBitmap(null);
            // A missing file, or one BitmapFactory cannot decode (it returns null), leaves the row
            // without an icon.
            if(f.exists())
            {
              Bitmap bitmapImage = BitmapFactory.decodeFile(imagePath);

              if (bitmapImage != null)
                 holder.imageView.setImageBitmap(bitmapImage);
            }
            
            return convertView;
        }
        
        @Override
		public int getSectionForPosition(int position) 
		{
			// The row belongs to the last section that starts at or before it; sections start in
			// row order, also when the list keeps its own order. An empty module name throws
			// StringIndexOutOfBoundsException in process().
			int section = 0;
			// Sorted example: names Alpha, Apple, Beta give sections [A, B] with A at row 0 and B
			// at row 2. Row 1 stays in section 0 and row 2 moves to section 1.
			while (section + 1 < sections.length && positions.get(sections[section + 1]) <= position)
				section++;
			return section;
		}
		@Override
		public void process() 
		{
			  // Sorts case-insensitively by name, but only when the list has no sort order field
			  // of its own.
			  if(!m_moduleList.supportsSortOrderField)
                 Arrays.sort(m_moduleCache, new Comparator<pelsaTra.iface.vReader.Module>() 
                 {
                     public int compare(pelsaTra.iface.vReader.Module object1,
                    		 pelsaTra.iface.vReader.Module object2)
                     {
         				return object1.name().compareToIgnoreCase(object2.name());
                     }
                 });

				// positions maps each upper-cased first letter to the first row that has it.
				// helper keeps the letters in the order they are first seen.
				positions = new HashMap<String, Integer>(30);
				 ArrayList<String> helper = new ArrayList<String>(30);
				for (int i = 0; i < m_moduleCache.length; i++)
				{
					String ch = m_moduleCache[i].name().substring(0, 1).toUpperCase();

					if (positions.get(ch) == null)
					{
						positions.put(ch, i);
						helper.add(ch);
					}

				}

				// The letter array used as the fast-scroll index; section numbers index into it.
				sections = new String[ helper.size()];
				for (int i = 0; i < helper.size(); i++)
				{
					sections[i] = helper.get(i);
				}
		}
	
		 /**
		  * Holds the row's icon and text views so recycled rows skip findViewById.
		  */
		 public class ViewHolder {
	            public ImageView imageView;
	            public TextView textView;	            
	     }
    }
}
