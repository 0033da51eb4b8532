/*
 * Loads the index_document_entry rows of one document in position order into two parallel vectors,
 * so entry i has titleForEntry(i) and hrefForEntry(i).
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A document that lists entries, each linking to "<document id>[#anchor]".
 */
public class IndexDocument extends Document {

	private Vector<String> titles_ = new Vector<String>();
	private Vector<String> hrefs_ = new Vector<String>();

	public IndexDocument(DocumentId documentId) {
		super(documentId);
		Cursor c = SQLiteImpl.executeRequest("SELECT title, href FROM index_document_entry WHERE document_id=? ORDER BY position;",
				new String[] { String.valueOf(documentId.packedId) });
		if (c == null)
			return;
		while (c.moveToNext()) {
			// A NULL title becomes an empty string, while the href is kept as stored.
			titles_.add(c.isNull(0) ? "" : c.getString(0));
			hrefs_.add(c.getString(1));
		}
		c.close();
	}

	/**
	 * Both vectors grow together, so the title count is the entry count.
	 */
	public int entryCount() {
		return titles_.size();
	}

	public String titleForEntry(int entry) {
		return titles_.get(entry);
	}

	public String hrefForEntry(int entry) {
		return hrefs_.get(entry);
	}
}
