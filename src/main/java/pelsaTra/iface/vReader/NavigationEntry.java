/*
 * Tags each navigation entry with an EntryType that NavigateToCurrent switches on; it has no case
 * for etBook. The class is Serializable so the whole stack can be written to the persistent state.
 */
package pelsaTra.iface.vReader;

import java.io.Serializable;

/**
 * One place on the navigation stack. The subclasses add what their screen needs; a plain entry
 * stands for the module list.
 */
public class NavigationEntry implements Serializable {

	public enum EntryType {
		etModuleList, etModule, etDocument, etBook
	}

	private EntryType type_;

	public NavigationEntry(EntryType type) {
		type_ = type;
	}

	public EntryType getType() {
		return type_;
	}
}
