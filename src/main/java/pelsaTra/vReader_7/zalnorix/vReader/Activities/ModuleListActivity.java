/*
 * Shows every module from a ModuleList as a list sorted by name and split into letter sections,
 * and launches the tapped module through vReaderApp. onCreate copies the modules into
 * m_moduleCache and then builds the adapter. The adapter's constructor sorts that same array in
 * place and derives the letter sections, so list positions, click handling and the section index
 * all read the sorted array. The title button opens an About/License/Disclaimer chooser that
 * passes the chosen label to InfoActivity. The library button unwinds the whole navigation stack
 * through StackPopActivity.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import pelsaTra.vReader_7.iface.vReader.Book;
import pelsaTra.vReader_7.iface.vReader.Module;
import pelsaTra.vReader_7.iface.vReader.ModuleList;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.medical.views.R;

public class ModuleListActivity extends StackPopActivity {
	private ModuleList m_moduleList;
	private Module[] m_moduleCache;
	/**
	 * Number of list rows; it is zero when the ModuleList reports itself invalid, which leaves the
	 * cache empty and the list blank.
	 */
	private int m_logicalRows;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vreader_modulelistactivity);
		
		m_moduleList = new ModuleList();
		m_logicalRows = m_moduleList.IsValid() ? m_moduleList.Size() : 0;
		m_moduleCache = new Module[m_logicalRows];
		// Each entry is wrapped in its own Module, so the sort in process() reorders this array
		// and not the ModuleList.
		for (int I = 0; I < m_logicalRows; ++I)
		{
			m_moduleCache[I] = new Module(m_moduleList.Get(I));
		}
		
		ListView listView = (ListView)findViewById(R.id.ListView01_moduleList);
		Book book = new Book("");
		setTitle(book.GetTitle());
		ImageView aboutButton = getTitleButton(R.drawable.info_button);
		aboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ModuleListActivity.this);
				builder.setCancelable(true);
				builder.setTitle("Choose a Document");
				
				Book book = vReaderApp.getInstance().getBook();
				String lice = book.GetLicenseText();
				String disc = book.GetDisclaimerText();
				String items[] = { "About", "License", "Disclaimer" };
				// The menu depends on which texts are non-empty: a license alone gives About and
				// License, neither gives About alone, and every other case, including a disclaimer
				// without a license, keeps all three entries.
				if (lice.length()>0 && disc.length()==0)
				{
					items = new String[] { "About", "License" };
				}
				else if (lice.length()==0 && disc.length()==0)
				{
					items = new String[] { "About" };
				}
				
				// Copied into a final local so the inner listener can index the array the dialog
				// was built from; the tapped index maps straight to the label sent as the Options
				// extra.
				final String[] finalItems = items;
				
				builder.setItems(finalItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
	
						Intent myIntent = new Intent(ModuleListActivity.this, InfoActivity.class);
						myIntent.putExtra("Options", finalItems[item]);
						ModuleListActivity.this.startActivity(myIntent);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		
		// The adapter constructor sorts m_moduleCache, so it must run before any click reads a
		// position from it.
		listView.setAdapter(new ModuleListAdapter());
		listView.setFastScrollEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				// The position indexes the sorted cache, which matches the order getView draws the
				// rows in.
				Module mod = m_moduleCache[position];
				Log.i("ModuleListActivity", "mod:" + mod.GetId());
				vReaderApp.getInstance().LaunchModule(mod.GetId());
			}
		});	
		
		ImageView containerHomeButton = (ImageView)findViewById(R.id.ImageButtonLibrary);
		containerHomeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Passing the full stack size makes popSomeActivity finish this activity with
				// RESULT_OK and leave size minus one in popCount, which each parent's
				// onActivityResult spends in turn until it reaches zero.
				popSomeActivity(NavigationStack.GetInstance().Size());
			}
		});

		containerHomeButton.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View view, MotionEvent event) {
				// Swaps between the pressed and normal library images; returning false leaves the
				// event unconsumed, so the click listener above still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageView)view).setImageResource(R.drawable.library_selected);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					((ImageView)view).setImageResource(R.drawable.library);

				return false;
			}
		});
	}
	
	private class ModuleListAdapter extends SectionBaseAdapter {
		private LayoutInflater mInflater;

		public ModuleListAdapter() {
			process();
			mInflater = LayoutInflater.from(ModuleListActivity.this);	
		}

		public int getCount() {
			return m_logicalRows;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a fresh view stores its holder as the tag, and a reused view
			// hands the holder back, so the child lookups happen once per view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vreader_modulelistactivity_listview, null);
				holder = new ViewHolder();
				holder.textView = (TextView)convertView.findViewById(R.id.TextView01_moduleListList);
				holder.textView.setTextColor(Color.BLACK);
				holder.imageView = (ImageView)convertView.findViewById(R.id.ImageView01_moduleListList);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.textView.setText(m_moduleCache[position].GetName());
			int iconSize = m_moduleCache[position].GetLargeIconSize();
			// An icon size of zero means no icon; the bitmap is cleared explicitly so a recycled
			// row does not keep another module's image.
			if (iconSize != 0)
			{
				Bitmap bMap = BitmapFactory.decodeByteArray(m_moduleCache[position].GetLargeIcon(), 0, iconSize);
				holder.imageView.setImageBitmap(bMap);
			}
			else
				holder.imageView.setImageBitmap(null);
			
			return convertView;
		}

		public class ViewHolder {
			public TextView textView;
			public ImageView imageView;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Looks up the uppercased first letter of the row's name in sections, the array built
			// by process().
			return Arrays.binarySearch(sections, m_moduleCache[position].GetName().substring(0, 1).toUpperCase());
		}

		@Override
		public void process() {
			// Sorts by name without regard to case, so "apple" lands before "Bear".
			Arrays.sort(m_moduleCache, new Comparator<Module>() {
				public int compare(Module object1, Module object2) {
					return object1.GetName().compareToIgnoreCase(object2.GetName());
				}
			});

			positions = new HashMap<String, Integer>(30);
			ArrayList<String> helper = new ArrayList<String>(30);
			// positions and sections are inherited fields. positions records the first index of
			// each uppercased initial, and helper records the order in which initials first
			// appear; for the names apple, Bear, bird this gives A at 0 and B at 1, and sections
			// becomes [A, B].
			for (int I = 0; I < m_moduleCache.length; ++I)
			{
				String letter = m_moduleCache[I].GetName().substring(0, 1).toUpperCase();
				if (positions.get(letter) == null)
				{
					positions.put(letter, I);
					helper.add(letter);
				}
			}
			sections = new String[helper.size()];
			for (int I = 0; I < helper.size(); ++I)
				sections[I] = helper.get(I);
		}
	}
}
