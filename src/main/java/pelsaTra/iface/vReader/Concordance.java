/*
 * Looks up one word in the book's concordance table and returns the document ids of its rows.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * The search word index of the open book.
 */
public class Concordance {

	/**
	 * The packed ids of the documents that hold the lowercased word, in stored order; empty when
	 * none does.
	 */
	public static Vector<Integer> documentIdsForWord(String word) {
		Vector<Integer> ids = new Vector<Integer>();
		// Ordering by rowid keeps the order the rows were stored in.
		Cursor c = SQLiteImpl.executeRequest("SELECT document_id FROM concordance WHERE word=? ORDER BY rowid;", new String[] { word });
		if (c == null)
			return ids;
		// An unknown word yields an empty vector, never null.
		while (c.moveToNext())
			ids.add(c.getInt(0));
		c.close();
		return ids;
	}
}
