/*
 * Reads every module id from the module table in one query at construction. The list is valid
 * exactly when that query returns a cursor.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * The modules of the open book in sort_order, then module_id order. supportsSortOrderField is
 * set when some module has a sort_order; the screens then keep this order instead of sorting by
 * name.
 */
public class ModuleList {

	public boolean supportsSortOrderField;

	private Vector<Integer> moduleIds_ = new Vector<Integer>();
	private boolean valid_;

	public ModuleList() {
		// SQLite sorts NULL before any number in ascending order, so modules without a sort_order
		// come first, ordered by module_id.
		Cursor c = SQLiteImpl.executeRequest("SELECT module_id, sort_order FROM module ORDER BY sort_order, module_id;", null);
		if (c == null)
			return;
		valid_ = true;
		while (c.moveToNext()) {
			moduleIds_.add(c.getInt(0));
			// A single non-null sort_order anywhere in the table sets the flag for the whole list.
			if (!c.isNull(1))
				supportsSortOrderField = true;
		}
		c.close();
	}

	/** False when no book database is open. */
	public boolean valid() {
		return valid_;
	}

	public int size() {
		return moduleIds_.size();
	}

	public int moduleIdForIndex(int index) {
		return moduleIds_.get(index);
	}
}
