/*
 * Holds one search hit: a title, a snippet and a docref fixed at construction, plus a parent
 * component that the caller attaches afterwards.
 */
package pelsaTra.vReader;

import zalnorix.bll.lancher.Component;

/**
 * One search hit: the document title, a snippet of its text, the docref that opens it, and the
 * book it was found in.
 */
public class vReaderSearchResult {

	private String text_;
	private String detailText_;
	private String docRef_;
	/**
	 * Stays null until setParentComponent is called, because the constructor never sets it.
	 */
	private Component parentComponent_;

	public vReaderSearchResult(String text, String detailText, String docRef) {
		text_ = text;
		detailText_ = detailText;
		docRef_ = docRef;
	}

	public String text() {
		return text_;
	}

	public String detailText() {
		return detailText_;
	}

	public String docRef() {
		return docRef_;
	}

	public Component getParentComponent() {
		return parentComponent_;
	}

	public void setParentComponent(Component parentComponent) {
		parentComponent_ = parentComponent;
	}
}
