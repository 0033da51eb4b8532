/*
 * Lists product categories from a JSON array whose entries carry "id" and "name". The constructor
 * runs process, which sorts the array in place by name, ignoring case, and then builds the section
 * index held in the inherited sections and positions fields. sections lists each distinct
 * uppercased first letter in sorted order, and positions maps each letter to its first row.
 * getSectionForPosition maps a row back to its section index by binary search over sections.
 */
package zalnorix.bll.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.medical.views.R;

/**
 * Class will make lists of all categories of products
 */
public class CategoryAdapter extends SectionBaseAdapter {
	private LayoutInflater mInflater;
	private JSONArray categoriesJson;

	public CategoryAdapter(Context context, JSONArray arrayJson) {
		mInflater = LayoutInflater.from(context);
		categoriesJson = arrayJson;
		// Must run before any view or section lookup, since it orders the rows and fills sections
		// and positions.
		process();
	}

	@Override
	public int getCount() {
		return categoriesJson.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject categoryItem = null;
		try {
			categoryItem = categoriesJson.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categoryItem;
	}

	public String getCategoryId(int position) {
		String id = "";
		try {
			JSONObject json = categoriesJson.getJSONObject(position);
			id = json.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject json = null;
		try {
			json = categoriesJson.getJSONObject(position);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (convertView == null) {
			// The inflated root is cast straight to TextView below, so that layout's root must be
			// a TextView.
			convertView = mInflater.inflate(R.layout.lancher_catalog_list_item_text, null);
		}
		if (json != null) {
			try {
				((TextView) convertView).setText(json.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		int result = -1;
		try {
			JSONObject json = categoriesJson.getJSONObject(position);
			// Binary search works because sections follow the sorted name order; with sections
			// {"A","C"}, the name "cardio" gives "C" and index 1. A letter that is not found gives
			// a negative value, and a JSON error gives -1.
			result = Arrays.binarySearch(sections, json.getString("name").substring(0, 1).toUpperCase());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void process() {
		// Bubble sort of categories
		for (int i = categoriesJson.length() - 1; i > 0; i--) {
			boolean isSorted = true;
			for (int j = 0; j < i; j++) {
				try {
					JSONObject json_temp = categoriesJson.getJSONObject(j);
					JSONObject json_temp_next = categoriesJson.getJSONObject(j + 1);
					// If either entry lacks "name", the exception is caught and that pair stays
					// unswapped.
					if ((json_temp.getString("name")).compareToIgnoreCase(json_temp_next.getString("name")) > 0) {
						categoriesJson.put(j, json_temp_next);
						categoriesJson.put(j + 1, json_temp);
						isSorted = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (isSorted) {
				break;
			}
		}

		// Creating section by letter
		positions = new HashMap<String, Integer>(30);
		ArrayList<String> sectionsArr = new ArrayList<String>(30);

		for (int i = 0; i < categoriesJson.length(); i++) {
			String current = null;
			try {
				current = categoriesJson.getJSONObject(i).getString("name").substring(0, 1).toUpperCase();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the first row for each letter is kept; with sorted names
			// ["Apple","Avocado","Beet"], positions becomes {A:0, B:2} and sections becomes
			// ["A","B"].
			if (positions.get(current) == null) {
				positions.put(current, i);
				sectionsArr.add(current);
			}
		}

		sections = new String[sectionsArr.size()];
		for (int i = 0; i < sectionsArr.size(); i++) {
			sections[i] = sectionsArr.get(i);
		}
	}
}
