package zalnorix.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import pelsaTra.vReader.SearchTerm;
import pelsaTra.vReader.PelsaTraReader;
import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.SectionBaseAdapter;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.lancher.activity.BaseActivityStack;
import zalnorix.medical.views.R;

/**
 * Application main serch activity
 * 
 * User interface (View) for starching text in components
 * 
 */
public class SearchActivity extends ListActivity {
	/**
	 * Static so the chosen search type outlives this activity; onStart maps it back to a spinner
	 * position when it restores old results.
	 */
	public static SearchTerm.SearchType type = SearchTerm.SearchType.SearchTypeAll;
	pelsaTra.vReader.SearchTerm.SearchType type7 = pelsaTra.vReader.SearchTerm.SearchType.SearchTypeAll; 	// new 7 version of veader
	private Spinner spinner_SearchTypes;
	EditText textView = null;
	ProgressDialog progressDialog = null;
	ArrayList<Component> resultComponents = null;
	ArrayList<Component> componentsSearchable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with the parent activity as context; this activity runs inside a
		// BaseActivityStack host, and getParent() is used throughout.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.lancher_search_layout, null);
		viewToLoad.setFocusableInTouchMode(true);
		setContentView(viewToLoad);
		// The root view takes focus so the search box does not start focused.
		viewToLoad.requestFocus();
		// Create a ProgressDialog
		progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setMessage(getString(R.string.search_title_Searching));

		// get searchable componentsS
		componentsSearchable = ComponentFactory.getInstance().getSearchableComponents();

		spinner_SearchTypes = (Spinner) findViewById(R.id.SearchType_spinner_menu_mode);
		
		// bind Serch Butten
		textView = (EditText) findViewById(R.id.searchLayout_EditText_Search);
		textView.setHint(R.string.search_hint_search);

		ImageButton btnSearch = (ImageButton) findViewById(R.id.searchLayout_ImageButton_Search);
		btnSearch.setOnTouchListener(new View.OnTouchListener() {
			// Tracks a DOWN on this button so the search fires only on an UP that follows it.
			boolean isClicked = false;

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isClicked = true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP && isClicked) {
					hideVirtualKeyboard(v);
					SearchOnClick(null);
					isClicked = false;
				}
				// Returning false leaves the button's own touch handling in place.
				return false;
			}

		});

		textView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// subscribe to input software event (ketboard serch buttin press)
		textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.v("OnEditorAction", "action" + actionId);
				// Only the keyboard's search action runs a search; returning false lets other
				// actions go on as usual.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideVirtualKeyboard(v);
					SearchOnClick(null);
				}
				return false;
			}
		});
	}

	/**
	 * Every activity started from here, including result details, is pushed onto the parent stack
	 * under a random integer key.
	 */
	@Override
	public void startActivity(Intent intent) {

		((BaseActivityStack) getParent()).push(String.valueOf(new Random().nextInt()), intent);

	}

	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		getWindow().peekDecorView().setFocusableInTouchMode(true);
		getWindow().peekDecorView().requestFocus();

		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getParent(), R.array.SearchTypes,
				android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner_SearchTypes.setAdapter(adapter);
		spinner_SearchTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Positions 0, 1 and 2 must match the order of R.array.SearchTypes; any other
				// position keeps the current types. Both types are set together, one for each
				// reader version.
				switch (position) {
				case 0:
					type = SearchTerm.SearchType.SearchTypeAll;
					type7 = pelsaTra.vReader.SearchTerm.SearchType.SearchTypeAll; // for version 7
					break;
				case 1:
					type = SearchTerm.SearchType.SearchTypeAny;
					type7 = pelsaTra.vReader.SearchTerm.SearchType.SearchTypeAny;
					break;
				case 2:
					type = SearchTerm.SearchType.SearchTypeExact;
					type7 = pelsaTra.vReader.SearchTerm.SearchType.SearchTypeExact;
					break;
				default:
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		
		// --------------------------------------------------------------------        
		// restore state after tabbing back to search
		// --------------------------------------------------------------------        
		if(searchResult != null && searchResult.size() > 0){
			textView.setText(searchText);
			// These spinner positions must stay in step with the mapping in onItemSelected.
			if(type == SearchTerm.SearchType.SearchTypeAll)
				spinner_SearchTypes.setSelection(0);
			if(type == SearchTerm.SearchType.SearchTypeAny)
				spinner_SearchTypes.setSelection(1);
			if(type == SearchTerm.SearchType.SearchTypeExact)
				spinner_SearchTypes.setSelection(2);
			//fire gui update
			Message msg = new Message();
			// arg1 = 1 takes the same path as a search that found results.
			msg.arg1 = 1;
			onSearchResultHandler.sendMessage(msg);
			
		}
		
	}

	// handle serch Rezalt
	Handler onSearchResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.hide();

			if (msg.arg1 == 1) {
				// make cataloger component array
				resultComponents = new ArrayList<Component>();

				// Only components flagged by the last search are listed.
				for (Component component : componentsSearchable) {
					if (component.flagWasSearched) {
						resultComponents.add(component);
					}
				}

				// Saved so onStart can put the text back after tabbing away.
				searchText = textView.getText().toString();
				ComponentsAdapter compAdapter = new ComponentsAdapter(getParent(), resultComponents);
				setListAdapter(compAdapter);
				getListView().setFastScrollEnabled(true);

			} else {
				Toast.makeText(getParent(), getString(R.string.search_title_Nothing_found), Toast.LENGTH_LONG).show();
			}
		}

		
	};

	public void hideVirtualKeyboard(View v) {
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Returns true without opening the system search UI.
	 */
	public boolean onSearchRequested() {
		return true;
	}

	/**
	 * Results are dropped first so a later onStart does not restore them.
	 */
	public void onBackPressed() {

		// clear search result
		searchResult = null;
		finish();
	}

	// on intent component item selected
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(this.getParent(), SerchRezaltActivity.class);
		// The position indexes resultComponents; the adapter holds this same list object, so a
		// sort in the adapter reorders it too and rows stay aligned.
		intent.putExtra("componentUid", resultComponents.get(position).UniqueID);
		startActivity(intent);
	}

	// on Search Button press
	// activated by button
	// and by key board evend
	//
	public void SearchOnClick(View v) {
		// Read once on the UI thread; the worker uses this final copy.
		final String textToSearch = textView.getText().toString();

		// shake animation for empty search text
		Animation shake = AnimationUtils.loadAnimation(this.getParent(), R.anim.lancher_shake);

		// check if eny text has entered to search box
		if (textToSearch.length() == 0) {
			// Empty text only shakes the box and no search starts. Text made of spaces is not
			// empty and is searched.
			textView.setAnimation(shake);
		} else {
			// hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

			// start progress dialog
			progressDialog.show();

			// start search in new thread
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// Both terms carry the same text; which one is used depends on the target
					// component's name.
					SearchTerm term = new SearchTerm(type, textToSearch);
					pelsaTra.vReader.SearchTerm term7 = new pelsaTra.vReader.SearchTerm(
							type7, textToSearch); 
					// create new search result array
					if (searchResult != null) {
						// The shared static vector is reused, so the results of all components
						// collect in one list.
						searchResult.clear();
					} else {
						searchResult = new Vector<vReaderSearchResult>();
					}

					Message msg = new Message();

					if (componentsSearchable != null) {
						// search for all components
						for (Component component : componentsSearchable) {
							// do not include in cataloger component that has no search result

							component.flagWasSearched = false;

							// The flag was reset just above, so a component is listed only if this
							// search gives it a result.
							Log.v("Component path" + component.componentName, component.componentPath);

							// May be null; a missing or locked target means the component is
							// skipped and stays unflagged.
							DirectComponent target = (DirectComponent) ComponentFactory.getInstance().getComponentByUID(component.targetComponentID);

							// check if target component exist and if it is unlocked 
							boolean isLocked = component.isComponentLockedByVersion(target);

							if (target != null && !isLocked) {

								// A target named exactly "vReader" uses the older reader classes
								// with term; any other name uses the version 7 classes with term7.
								if(target.componentName.equals("vReader")){ 		// old version
									PelsaTraReader comp = new PelsaTraReader(component);

									comp.beginSearch(term);

									// get all serch Results for this component
									vReaderSearchResult result;
									// Results are drained until pumpSearchResult returns null.
									while ((result = comp.pumpSearchResult()) != null) {

										// The result is tied to the searching component, not the
										// target, so counts and UniqueID filtering match it. A
										// result that already has a parent is still added but does
										// not set the flag.
										if (result.getParentComponent() == null) {
											// store target component in result
											result.setParentComponent(component);

											component.flagWasSearched = true;
										}

										Log.i("Serch Rezalt for " + component.componentName, result.detailText());
										searchResult.add(result);
									}

								}else{// 7.0 version
									pelsaTra.vReader.PelsaTraReader comp_7 = new pelsaTra.vReader.PelsaTraReader(
											component);
									comp_7.beginSearch(term7); // start search process

									// get all serch Results for this component
									vReaderSearchResult result;
									while ((result = comp_7.pumpSearchResult()) != null) {

										if (result.getParentComponent() == null) {
											// store target component in result
											result.setParentComponent(component);

											component.flagWasSearched = true;
										}

										Log.i("Serch Rezalt for " + component.componentName, result.detailText());
										searchResult.add(result);
									}
								}

							}
						}

						// 1 when any component returned a result; 0 when none did or there are no
						// searchable components, which shows the toast.
						msg.arg1 = 1;
						if (searchResult.size() == 0) {
							msg.arg1 = 0;
						}

					} else {
						msg.arg1 = 0;
					}

					// fire gui update
					onSearchResultHandler.sendMessage(msg);
				}
			});
			// The search runs off the UI thread; the progress dialog stays up until the handler
			// gets the message.
			thread.start();
		}
	}
	
	/**
	 * store last search foe application
	 * stored search text serve in updating search screen after tabbing back  
	 */
	public static String searchText;

	public static String search;

	/**
	 * store last search result for application
	 */
	public static Vector<vReaderSearchResult> searchResult;

	/**
	 * get component search result count
	 * 
	 * @param component 	component to chek
	 * @return				number of serch reselt for sepecified component
	 */
	public static int getComponentSearchResultCount(Component component) {
		// The search loop gives every stored result a parent; searchResult must be non-null. This
		// walks all results on each call, and getView calls it once per row.
		int count = 0;

		for (vReaderSearchResult result : searchResult) {
			if (result.getParentComponent().equals(component)) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Rows are components. getItem and getItemId return placeholders, so clicks look up
	 * resultComponents by position instead.
	 */
	static class ComponentsAdapter extends SectionBaseAdapter {

		private LayoutInflater mInflater;

		ArrayList<Component> componentsSearch;

		/**
		 * private static class store cataloger items
		 */
		static class ViewHolder {
			TextView text;
			ImageView icon;
		}

		/**
		 * public constructor for cataloger list adapter
		 * 
		 * @param context
		 * @param componentsArray
		 */
		public ComponentsAdapter(Context context, ArrayList<Component> componentsArray) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			componentsSearch = componentsArray;

		}

		public int getCount() {
			return componentsSearch.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the view supplied by ListView is null.

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lancher_catalog_list_item_icon_text, null);
				// Creates a ViewHolder and store references to the two children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.text.setTextColor(convertView.getContext().getResources().getColor(R.color.lancherTextColor));
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// If weren't re-ordering this you could rely on what you set last time
			Component products = componentsSearch.get(position);

			// show icon
			holder.icon.setVisibility(View.VISIBLE);

			// load icon and resize
			InputStream iconInputStream = products.getIconInputStream();
			// The icon stream is decoded and then closed; a failed decode falls back to the
			// default icon.
			Bitmap btmpImage = BitmapFactory.decodeStream(iconInputStream);

			try {
				iconInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (btmpImage != null) {

				holder.icon.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(btmpImage));
			} else {
				// set default component icon
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(convertView.getContext().getResources(),
						R.drawable.icon));
			}

			// bind text
			holder.text.setText(products.componentName + " (" + getComponentSearchResultCount(products) + ")");

			// The row label is the name followed by its result count, e.g. "Atlas (3)" for three
			// results.
			return convertView;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Names must be non-empty, as substring(0, 1) throws on an empty string. The letter is
			// upper-cased as in process(), so it is found in sections.
			return Arrays.binarySearch(sections, componentsSearch.get(position).componentName.substring(0, 1).toUpperCase());
		}

		@Override
		public void process() { // SORT THE LIST
			// Sorts in place; this list is the same object as resultComponents in SearchActivity.
			Collections.sort(componentsSearch, new ComponentNameComparator(this));
			Log.e("asdfa", Arrays.toString(componentsSearch.toArray()));
			int pos = 0;
			positions = new HashMap<String, Integer>(30);
			ArrayList<String> helper = new ArrayList<String>(30);
			String letter;
			// positions maps each uppercase first letter to the index of its first component, and
			// sections keeps the letters in first-seen order. E.g. "apple", "Avocado", "beta" give
			// A→0, B→2 and sections ["A", "B"].
			while (pos < componentsSearch.size()) {
				letter = componentsSearch.get(pos).componentName.substring(0, 1).toUpperCase();
				if (positions.get(letter) == null) {
					positions.put(letter, Integer.valueOf(pos));
					helper.add(letter);
				}
				pos++;
			}
			sections = new String[helper.size()];
			pos = 0;
			while (pos < helper.size()) {
				sections[pos] = helper.get(pos);
				pos++;
			}
		}
	}

}
