/*
 * Flattens an ordered list of sections into one adapter, where each section takes one header
 * position followed by its adapter's rows. Every position-based method walks the sections in the
 * same order and subtracts each section's row count plus one until the position falls inside a
 * section. For that to work, captions and sections must stay index-aligned. View types are offset
 * per section, so each section's row types get their own range above the header type 0.
 */
package jReader.bll;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list of sections in the order they are added, each a header row followed by the rows of its
 * own adapter. Header rows are made by getHeaderView and cannot be clicked.
 */
public abstract class ABGroupedAdapter extends BaseAdapter {

	private ArrayList<String> captions = new ArrayList<String>();
	private ArrayList<Adapter> sections = new ArrayList<Adapter>();

	/**
	 * The view of the header row of section index.
	 */
	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	/**
	 * Caption and adapter are appended together, which keeps both lists index-aligned;
	 * notifyDataSetChanged makes the list re-read counts and positions.
	 */
	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		sections.add(adapter);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : sections) {
			// The extra one is the header: sections of 3 and 0 rows give (3 + 1) + (0 + 1) = 5
			// positions.
			count += adapter.getCount() + 1;
		}
		return count;
	}

	/**
	 * The caption for a header row, else the item of the section's adapter.
	 */
	@Override
	public Object getItem(int position) {
		// Example with sections of 3 and 2 rows: positions 0 to 3 are section 0 (header, items 0
		// to 2); position 5 becomes 5 - 4 = 1 in section 1, which is its item 0.
		for (int i = 0; i < sections.size(); i++) {
			if (position == 0)
				return captions.get(i);
			if (position <= sections.get(i).getCount())
				return sections.get(i).getItem(position - 1);
			position -= sections.get(i).getCount() + 1;
		}
		// Reached only for a position past the last row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Type 0 is the header; the types of each section follow, one block per section.
	 */
	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Adapter adapter : sections) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Offsets start after the header type: a first section with 2 types uses 1 and 2, and the
		// next section starts at 3.
		int typeOffset = 1;
		for (Adapter adapter : sections) {
			if (position == 0)
				return 0;
			if (position <= adapter.getCount())
				return typeOffset + adapter.getItemViewType(position - 1);
			position -= adapter.getCount() + 1;
			typeOffset += adapter.getViewTypeCount();
		}
		// Positions past the end have no type.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Row types are always offset by at least 1, so type 0 marks exactly the header rows.
		return getItemViewType(position) != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView goes unchanged to the header or the section adapter; the per-section type
		// ranges make it a view of a matching type.
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			if (position == 0)
				return getHeaderView(captions.get(i), i, convertView, parent);
			if (position <= adapter.getCount())
				return adapter.getView(position - 1, convertView, parent);
			position -= adapter.getCount() + 1;
		}
		return null;
	}
}
