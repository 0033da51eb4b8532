/*
 * Orders search results by their text, ignoring case, for the sort SearchResultAdapter.process
 * runs so that first letters group into sections.
 */
package zalnorix.activity;

import java.util.Comparator;

import pelsaTra.vReader.vReaderSearchResult;

/**
 * @see java.util.Comparator
 */
class SearchResultTextComparator implements Comparator<vReaderSearchResult> {
	final SerchRezaltActivity.SearchResultAdapter adapter;

	SearchResultTextComparator(SerchRezaltActivity.SearchResultAdapter searchResultAdapter) {
		super();
		adapter = searchResultAdapter;
	}

	public int compare(vReaderSearchResult arg0, vReaderSearchResult arg1) {

		// Ties keep their order, as Collections.sort is stable.
		return arg0.text().compareToIgnoreCase(arg1.text());
	}

}
