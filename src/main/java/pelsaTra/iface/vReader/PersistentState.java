/*
 * Maps a state id to a file in the app's files directory, named from the open book's creator id
 * and the id, and stores one Java-serialized object there. Get and Set open the file on every
 * call. Each failure, from a missing context to an I/O or class error, is printed and turned into
 * a null result or a skipped write.
 */
package pelsaTra.iface.vReader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import pelsaTra.vReader.PelsaTraReader;
import pelsaTra.vReader.vreader;

/**
 * State the reader keeps per book in the app's private files, since the book database is
 * read-only: one file "<BookCreatorID>.<stateId>.persistentState" per state id.
 */
public class PersistentState {

	private static File stateFile(int stateId) {
		// Without a reader instance or context no file is named, so Get returns null and Set and
		// Clear do nothing.
		Context context = PelsaTraReader.getInstance() != null ? PelsaTraReader.getInstance().getContext() : null;
		if (context == null)
			return null;
		return new File(context.getFilesDir(), vreader.BookCreatorID + "." + stateId + ".persistentState");
	}

	/** Forgets the state, so the next Get returns null. */
	public static void Clear(int stateId) {
		File file = stateFile(stateId);
		if (file != null)
			file.delete();
	}

	/** The value last Set under the id, or null when there is none or it cannot be read. */
	public static Object Get(int stateId) {
		File file = stateFile(stateId);
		if (file == null || !file.exists())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// The finally closes the stream whether the read succeeds or throws.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void Set(int stateId, Serializable value) {
		File file = stateFile(stateId);
		if (file == null)
			return;
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			// Each write replaces the whole file. If the object graph is not fully serializable,
			// writeObject throws and the error is only printed.
			out.writeObject(value);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
