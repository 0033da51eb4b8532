/*
 * Reads the row once, in the constructor, and keeps the four strings; the getters never touch the
 * database again. If the query returns no cursor or no row, every field stays "".
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import pelsaTra.vReader.SQLiteImpl;

/**
 * The open book's title and its About, License and Disclaimer HTML, from the book table; a
 * missing value is "".
 */
public class Book {

	private String title_ = "";
	private String aboutText_ = "";
	private String licenseText_ = "";
	private String disclaimerText_ = "";

	public Book() {
		Cursor c = SQLiteImpl.executeRequest("SELECT title, about, license, disclaimer FROM book;", null);
		if (c == null)
			return;
		// Only the first row is used.
		if (c.moveToFirst()) {
			title_ = text(c, 0);
			aboutText_ = text(c, 1);
			licenseText_ = text(c, 2);
			disclaimerText_ = text(c, 3);
		}
		// Closed whether or not a row was found.
		c.close();
	}

	private static String text(Cursor c, int column) {
		return c.isNull(column) ? "" : c.getString(column);
	}

	public String title() {
		return title_;
	}

	public String aboutText() {
		return aboutText_;
	}

	public String licenseText() {
		return licenseText_;
	}

	public String disclaimerText() {
		return disclaimerText_;
	}
}
