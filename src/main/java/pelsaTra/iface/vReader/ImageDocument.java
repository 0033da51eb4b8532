/*
 * Extends the base document row with its image_id column, which a second query on the same table
 * reads after the base constructor has run.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A document that shows one image of the book, named by its packed image id.
 */
public class ImageDocument extends Document {

	private int imageId_;

	public ImageDocument(DocumentId documentId) {
		super(documentId);
		Cursor c = SQLiteImpl.executeRequest("SELECT image_id FROM document WHERE document_id=?;",
				new String[] { String.valueOf(documentId.packedId) });
		if (c == null)
			return;
		if (c.moveToFirst())
			imageId_ = c.getInt(0);
		c.close();
	}

	public int imageId() {
		return imageId_;
	}
}
