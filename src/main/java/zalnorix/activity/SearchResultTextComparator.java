package zalnorix.activity;

import java.util.Comparator;

import pelsaTra.vReader.vReaderSearchResult;

/**
 * @see java.util.Comparator
 */
class SearchResultTextComparator implements Comparator<vReaderSearchResult> {
	final SerchRezaltActivity.SearchRezaltAdapter adapter;

	SearchResultTextComparator(SerchRezaltActivity.SearchRezaltAdapter searchRezaltAdapter) {
		super();
		adapter = searchRezaltAdapter;
	}

	/**
	 * Orders results by text, ignoring case; the stored adapter is not used in compare.
	 */
	public int compare(vReaderSearchResult arg0, vReaderSearchResult arg1) {

		return arg0.text().compareToIgnoreCase(arg1.text());
	}

}
