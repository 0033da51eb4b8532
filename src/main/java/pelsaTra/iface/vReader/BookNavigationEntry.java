/*
 * Fixes the entry type to etBook through NavigationEntry's constructor and keeps the creator
 * string in a public field.
 */
package pelsaTra.iface.vReader;

/**
 * Marks the book that a jump into this book came from, by its creator id.
 */
public class BookNavigationEntry extends NavigationEntry {

	public String previousBookCreator_;

	public BookNavigationEntry(String previousBookCreator) {
		super(EntryType.etBook);
		previousBookCreator_ = previousBookCreator;
	}
}
