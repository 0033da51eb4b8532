/*
 * Turns search text into the terms a search matches: the whole phrase for an exact search,
 * otherwise the words split on whitespace.
 */
package pelsaTra.vReader;

import java.util.Arrays;
import java.util.Vector;

/**
 * A search request. All and Any searches hold the words of the text; an exact search holds the
 * whole phrase as its one term.
 */
public class SearchTerm {

	public enum SearchType {
		SearchTypeAll, SearchTypeAny, SearchTypeExact
	}

	public SearchType searchType;
	public Vector<String> terms = new Vector<String>();

	public SearchTerm(SearchType searchType, String text) {
		this.searchType = searchType;
		// Trimming before the split keeps a leading space from producing an empty first word.
		if (searchType == SearchType.SearchTypeExact)
			terms.add(text);
		else
			terms.addAll(Arrays.asList(text.trim().split("\\s+")));
	}
}
