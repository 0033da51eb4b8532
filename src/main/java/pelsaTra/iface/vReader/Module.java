/*
 * Loads one module row by id, then the ids of its indexes from module_index in ascending index_id
 * order. Callers read those ids through indexIdForIndex to build each Index themselves.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A module of the open book: its name, icon path and indexes (in index_id order).
 */
public class Module {

	private int moduleId_;
	private String name_ = "";
	private String imagePath_ = "";
	private Vector<Integer> indexIds_ = new Vector<Integer>();

	public Module(int moduleId) {
		moduleId_ = moduleId;
		String[] args = new String[] { String.valueOf(moduleId) };
		Cursor c = SQLiteImpl.executeRequest("SELECT name, image_path FROM module WHERE module_id=?;", args);
		if (c == null)
			return;
		// A missing row leaves the name and the path empty, but the index query below still runs.
		if (c.moveToFirst()) {
			name_ = c.getString(0);
			if (!c.isNull(1))
				imagePath_ = c.getString(1);
		}
		c.close();
		// The same argument array serves both queries, since both filter on module_id.
		c = SQLiteImpl.executeRequest("SELECT index_id FROM module_index WHERE module_id=? ORDER BY index_id;", args);
		while (c.moveToNext())
			indexIds_.add(c.getInt(0));
		c.close();
	}

	public int moduleId() {
		return moduleId_;
	}

	public String name() {
		return name_;
	}

	/** The icon's path inside the book folder, starting with "/", or "" when it has none. */
	public String getImagePath() {
		return imagePath_;
	}

	public int indexCount() {
		return indexIds_.size();
	}

	public int indexIdForIndex(int index) {
		return indexIds_.get(index);
	}
}
