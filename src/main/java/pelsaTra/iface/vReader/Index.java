/*
 * Groups index_entry rows, ordered by position and then rowid, into IndexEntry objects, and starts
 * a new entry whenever the position changes. The list is built once by the synchronized load,
 * which size, entryForIndex and the background thread of getContent all call. Whichever caller
 * comes first runs the query, and the others then get the cached list.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;
import android.os.Handler;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * An index of a module. The title is read at once; the entries are read when first asked for,
 * or in the background by getContent. Rows of index_entry that share a position make one entry
 * with several targets.
 */
public class Index {

	private int indexId_;
	private String title_ = "";
	private Vector<IndexEntry> entries_;

	public Index(int indexId) {
		indexId_ = indexId;
		Cursor c = SQLiteImpl.executeRequest("SELECT title FROM module_index WHERE index_id=?;",
				new String[] { String.valueOf(indexId) });
		if (c == null)
			return;
		if (c.moveToFirst() && !c.isNull(0))
			title_ = c.getString(0);
		c.close();
	}

	public String title() {
		return title_;
	}

	/** Reads the entries on another thread, then sends a message to the handler. */
	public void getContent(final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				// Message 0 is sent only after load returns, so size() called from the handler's
				// thread finds the list already built and runs no query.
				load();
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	public int size() {
		load();
		return entries_.size();
	}

	public IndexEntry entryForIndex(int index) {
		load();
		return entries_.get(index);
	}

	private synchronized void load() {
		if (entries_ != null)
			return;
		Vector<IndexEntry> entries = new Vector<IndexEntry>();
		Cursor c = SQLiteImpl.executeRequest("SELECT position, title, document_id FROM index_entry WHERE index_id=? ORDER BY position, rowid;",
				new String[] { String.valueOf(indexId_) });
		if (c != null) {
			IndexEntry entry = null;
			int position = 0;
			while (c.moveToNext()) {
				// For rows at positions 1, 1 and 2, the first two become one entry with two
				// targets and take the first row's title; the later row of the same position adds
				// only a target.
				if (entry == null || c.getInt(0) != position) {
					position = c.getInt(0);
					entry = new IndexEntry(c.getString(1));
					entries.add(entry);
				}
				entry.addTarget(new DocumentId(c.getInt(2)));
			}
			c.close();
		}
		// Assigned even when the query fails, so an empty list is cached and the query is not run
		// again.
		entries_ = entries;
	}

	/** Indexes are equal when they have the same id. */
	@Override
	public boolean equals(Object other) {
		return other instanceof Index && ((Index) other).indexId_ == indexId_;
	}

	@Override
	public int hashCode() {
		// Matches equals, which compares only the id.
		return indexId_;
	}
}
