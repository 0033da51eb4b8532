/*
 * Value object for one catalog row, comparable by title.
 */
package zalnorix.bll.catalog;

/**
 * One product row of the catalog list: the product name and the address of its icon. Rows sort
 * by name, ignoring case.
 */
public class RowItem implements Comparable<RowItem> {
	private String title;
	private String iconUrl;

	public RowItem(String title, String iconUrl) {
		this.title = title;
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public int compareTo(RowItem another) {
		// Example: "apple" sorts before "Banana", since case is ignored; a null title here throws
		// NullPointerException.
		return title.compareToIgnoreCase(another.getTitle());
	}
}
