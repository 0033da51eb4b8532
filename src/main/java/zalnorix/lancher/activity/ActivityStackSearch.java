/*
 * On creation the tab pushes SearchActivity under the name "root" onto the stack kept by
 * BaseActivityStack, so it sits at the bottom.
 */
package zalnorix.lancher.activity;

import android.content.Intent;
import android.os.Bundle;

import zalnorix.activity.SearchActivity;

/**
 * The Search tab: a stack whose root is SearchActivity; the results are pushed above it.
 */
public class ActivityStackSearch extends BaseActivityStack {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		push("root", new Intent(this, SearchActivity.class));
	}

}
