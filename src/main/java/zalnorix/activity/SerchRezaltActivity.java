package zalnorix.activity;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.medical.views.R;

/**
 * Lists the last search's results for one component, named by the "componentUid" extra.
 */
public class SerchRezaltActivity extends ListActivity {
	SearchResultAdapter searchAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry componentUid; SearchActivity puts the component's UniqueID there.
		String uniqID = getIntent().getExtras().getString("componentUid");
		Component component = ComponentFactory.getInstance().getComponentByUID(uniqID);

		setTitle(component.componentName);

		Vector<vReaderSearchResult> searchComponentResult = new Vector<vReaderSearchResult>();

		// Filters the shared static results by parent UniqueID. SearchActivity.searchResult must be
		// non-null here, and pressing back in SearchActivity sets it to null.
		for (vReaderSearchResult result : SearchActivity.searchResult) {
			if (result.getParentComponent().UniqueID.equals(uniqID)) {
				searchComponentResult.add(result);
			}

		}
		// make new adopter
		searchAdapter = new SearchResultAdapter(this.getParent(), searchComponentResult);
		setListAdapter(searchAdapter);
		getListView().setFastScrollEnabled(true);

	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setBackgroundDrawableResource(R.color.lantherViewBg);
		getListView().setScrollbarFadingEnabled(true);
		getListView().setBackgroundResource(R.color.lantherViewBg);
		getListView().setCacheColorHint(Color.WHITE);
		getListView().setDividerHeight(1);
		int color = this.getParent().getResources().getColor(R.color.lantherViewBg);	
		ColorDrawable colorDrawable = new ColorDrawable(color);
		getListView().setDivider(colorDrawable);

	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter's vector is sorted, so the position matches the row shown.
		vReaderSearchResult result = (vReaderSearchResult) searchAdapter.getItem(position);
		// The parent is the component that ran the search, as set in SearchActivity.
		result.getParentComponent().PreLoadComponenet(this.getParent(), result);

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	static class SearchResultAdapter extends SectionBaseAdapter {
		private LayoutInflater mInflater;

		private Vector<vReaderSearchResult> vSearchResult;

		/**
		 * public constructor for cataloger list adapter
		 * @param context
		 * @param vSearchResult
		 */
		public SearchResultAdapter(Context context, Vector<vReaderSearchResult> vSearchResult) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);

			this.vSearchResult = vSearchResult;
			// Sorts and builds the sections before the list first asks for rows.
			process();
		}

		static class ViewHolder {
			TextView text;
			TextView textDescription;
		}

		public int getCount() {
			return vSearchResult.size();
		}

		public Object getItem(int position) {
			return vSearchResult.get(position);
		}

		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the view supplied by ListView is null.

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lancher_search_list_item_layout, null);
				// Creates a ViewHolder and store references to the two children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.textSerchRezalt);
				holder.text.setTextColor(convertView.getContext().getResources().getColor(R.color.lancherTextColor));

				holder.textDescription = (TextView) convertView.findViewById(R.id.textDetailDescription);
				holder.textDescription.setTextColor(convertView.getContext().getResources().getColor(R.color.lancherTextColor));

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// If weren't re-ordering this you could rely on what you set last time
			vReaderSearchResult searchResult = vSearchResult.get(position);

			holder.text.setText(searchResult.text());
			holder.textDescription.setText(searchResult.detailText());
			return convertView;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Result text must be non-empty; substring(0, 1) throws on an empty string. Sections hold
			// uppercase letters, so the letter is upper-cased as in process().
			return Arrays.binarySearch(sections, vSearchResult.get(position).text().substring(0, 1).toUpperCase());
		}

		@Override
		public void process() { // SORT THE LIST
			Collections.sort(vSearchResult, new SearchResultTextComparator(this));
			int pos = 0;
			positions = new HashMap<String, Integer>(30);
			ArrayList<String> helper = new ArrayList<String>(30);
			String letter;
			// Same grouping as ComponentsAdapter: the first uppercase letter of each result's text
			// maps to the index of its first row.
			while (pos < vSearchResult.size()) {
				letter = vSearchResult.get(pos).text().substring(0, 1).toUpperCase();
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
