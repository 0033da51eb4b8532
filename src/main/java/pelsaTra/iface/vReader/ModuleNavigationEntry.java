/*
 * Stores a module id and the id of the index it shows in an etModule entry, for which
 * NavigateToCurrent opens the module screen.
 */
package pelsaTra.iface.vReader;

/**
 * A module on the navigation stack, with the id of the index it shows.
 */
public class ModuleNavigationEntry extends NavigationEntry {

	public int module_id_;
	public int current_index_;

	public ModuleNavigationEntry(int moduleId, int indexId) {
		super(EntryType.etModule);
		module_id_ = moduleId;
		current_index_ = indexId;
	}
}
