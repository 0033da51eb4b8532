/*
 * Holds an index entry's title and the ordered document ids it leads to. Index.load creates
 * entries and adds targets through the package-private constructor and addTarget, so code in other
 * packages can only read them.
 */
package pelsaTra.iface.vReader;

import java.util.Vector;

/**
 * One entry of an index: its title and the documents it leads to.
 */
public class IndexEntry {

	private String title_;
	private Vector<DocumentId> targets_ = new Vector<DocumentId>();

	IndexEntry(String title) {
		title_ = title;
	}

	void addTarget(DocumentId target) {
		targets_.add(target);
	}

	public String title() {
		return title_;
	}

	public int targetCount() {
		return targets_.size();
	}

	public DocumentId targetAtIndex(int index) {
		return targets_.get(index);
	}
}
