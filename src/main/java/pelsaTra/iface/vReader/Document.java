/*
 * Loads one row of the document table by packed id, keeping title and docref with empty-string
 * defaults and marking the document valid only when the row exists. Subclasses call this
 * constructor first and then read their own tables with the same id, and calcRefCount queries
 * index_entry each time it is called.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A document of the open book: its row of the document table (title and docref). A document id
 * with no row gives an invalid document with an empty title.
 */
public class Document {

	protected DocumentId documentId_;
	protected String title_ = "";
	protected String documentRef_ = "";
	protected boolean valid_;

	public Document(DocumentId documentId) {
		documentId_ = documentId;
		Cursor c = SQLiteImpl.executeRequest("SELECT title, docref FROM document WHERE document_id=?;",
				new String[] { String.valueOf(documentId.packedId) });
		if (c == null)
			return;
		// valid_ is set only here, so a null cursor or a missing row leaves it false.
		if (c.moveToFirst()) {
			valid_ = true;
			// NULL columns keep the empty defaults set in the field initializers.
			if (!c.isNull(0))
				title_ = c.getString(0);
			if (!c.isNull(1))
				documentRef_ = c.getString(1);
		}
		c.close();
	}

	public String title() {
		return title_;
	}

	public boolean isValid() {
		return valid_;
	}

	public DocumentId documentId() {
		return documentId_;
	}

	/** The docref that search results and calculator links name this document by. */
	public String documentRef() {
		return documentRef_;
	}

	/**
	 * Counts the index entries that lead to this document.
	 */
	public int calcRefCount() {
		// A fresh COUNT query runs on every call and gives 0 when the query fails or returns no
		// row.
		int refCount = 0;
		Cursor c = SQLiteImpl.executeRequest("SELECT COUNT(*) FROM index_entry WHERE document_id=?;",
				new String[] { String.valueOf(documentId_.packedId) });
		if (c != null) {
			if (c.moveToFirst())
				refCount = c.getInt(0);
			c.close();
		}
		return refCount;
	}
}
