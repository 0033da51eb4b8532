/*
 * Reads and writes one string per document in a private shared-preferences file, with each key
 * built from the open book's creator id and the packed document id.
 */
package pelsaTra.iface.vReader;

import android.content.Context;
import android.content.SharedPreferences;

import pelsaTra.vReader.PelsaTraReader;
import pelsaTra.vReader.vreader;

/**
 * The reader's notes, one per document of a book, kept in the app's private preferences
 * "vReaderNotes" under "<BookCreatorID>.<packed document id>".
 */
public class NoteDatabase {

	private static SharedPreferences notes() {
		return PelsaTraReader.getInstance().getContext().getSharedPreferences("vReaderNotes", Context.MODE_PRIVATE);
	}

	private static String key(DocumentId documentId) {
		// For book id X and document 0x01000007 the key is "X.16777223", with the packed id in
		// decimal.
		return vreader.BookCreatorID + "." + documentId.packedId;
	}

	/** The note of the document, or "" when it has none. */
	public static String getNote(DocumentId documentId) {
		return notes().getString(key(documentId), "");
	}

	public static void setNote(DocumentId documentId, String note) {
		// commit writes synchronously, so the note is stored by the time setNote returns.
		notes().edit().putString(key(documentId), note).commit();
	}

	public static void deleteNote(DocumentId documentId) {
		notes().edit().remove(key(documentId)).commit();
	}
}
