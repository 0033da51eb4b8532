/*
 * Orders components by name, ignoring case, for the in-place sort ComponentsAdapter.process runs
 * before building letter sections.
 */
package zalnorix.activity;

import java.util.Comparator;

import zalnorix.bll.lancher.Component;

/**
 * comarator for sort Componets
 */
class ComponentNameComparator implements Comparator<Component> {
	final SearchActivity.ComponentsAdapter adapter;

	ComponentNameComparator(SearchActivity.ComponentsAdapter componentsAdapter) {
		super();
		adapter = componentsAdapter;
	}

	public int compare(Component o1, Component o2) {

		// So "alpha" sorts before "Beta".
		return o1.componentName.compareToIgnoreCase(o2.componentName);
	}
}
