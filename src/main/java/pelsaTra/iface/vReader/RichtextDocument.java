/*
 * After the base document row, reads every section row of the document in position order and
 * spreads its columns over four parallel vectors indexed by section number. NULL titles and HTML
 * become empty strings, NULL bounds are recorded through the valid flags, and the expanded column
 * becomes a Boolean.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A rich-text or algorithm document: its sections in position order, each with a title, HTML and
 * the optional score bounds an algorithm end selects sections by.
 */
public class RichtextDocument extends Document {

	/** Score bounds of a section; a bound counts only when its flag is set. */
	public static class SectionMinMaxData {
		public boolean min_valid;
		public boolean max_valid;
		public int min;
		public int max;
	}

	private Vector<String> titles_ = new Vector<String>();
	private Vector<String> sections_ = new Vector<String>();
	private Vector<Boolean> expanded_ = new Vector<Boolean>();
	private Vector<SectionMinMaxData> minMax_ = new Vector<SectionMinMaxData>();

	public RichtextDocument(DocumentId documentId) {
		super(documentId);
		Cursor c = SQLiteImpl.executeRequest("SELECT title, html, min, max, expanded FROM section WHERE document_id=? ORDER BY position;",
				new String[] { String.valueOf(documentId.packedId) });
		if (c == null)
			return;
		while (c.moveToNext()) {
			titles_.add(c.isNull(0) ? "" : c.getString(0));
			sections_.add(c.isNull(1) ? "" : c.getString(1));
			SectionMinMaxData smmd = new SectionMinMaxData();
			smmd.min_valid = !c.isNull(2);
			// The column is read even when it is NULL, so only min_valid tells whether min counts;
			// the same holds for max and max_valid.
			smmd.min = c.getInt(2);
			smmd.max_valid = !c.isNull(3);
			smmd.max = c.getInt(3);
			minMax_.add(smmd);
			// Any nonzero value counts as initially expanded.
			expanded_.add(c.getInt(4) != 0);
		}
		c.close();
	}

	/**
	 * All four vectors get one element per row, so any of them gives the count.
	 */
	public int numSections() {
		return sections_.size();
	}

	/** The HTML of the section. */
	public String section(int section) {
		return sections_.get(section);
	}

	public String titleForSection(int section) {
		return titles_.get(section);
	}

	public boolean sectionIsInitiallyExpanded(int section) {
		return expanded_.get(section);
	}

	public SectionMinMaxData minMaxForSection(int section) {
		return minMax_.get(section);
	}
}
