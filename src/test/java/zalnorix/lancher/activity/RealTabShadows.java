/*
 * Shadows for Activity, ActivityGroup, TabActivity, TabHost and TabSpec; the Activity shadow
 * changes getParent, onBackPressed and finish, and the group and tab activity shadows extend it so
 * they behave the same way.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for screens embedded in tabs. Robolectric's own shadows give every activity a
 * parent of their own (null for the screens LocalActivityManager starts inside a tab) and hand out
 * a TabHost outside the layout with faked tabs, and finish an embedded screen, on Back too, without
 * telling its parent. With these the framework's code runs as on a device: getParent() is the tab
 * host or stack that started the screen, which finish() and Back reach as they do there, and the
 * TabHost, TabWidget and tab indicators are those of the layout.
 * src/test/resources/robolectric.properties applies them to every test.
 */
public class RealTabShadows {

	@Implements(Activity.class)
	public static class RealActivity extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected Activity getParent() {
			Activity parent = super.getParent();
			// The shadow's own parent wins when it has one; otherwise the framework's mParent
			// field is read, which is where an embedded screen's tab host or stack is kept.
			return (parent != null) ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
		}

		/**
		 * As Activity.onBackPressed on SDK 35: Back goes to the system with the activity's token,
		 * which knows no screen embedded in a tab, so there nothing happens.
		 */
		@Implementation
		protected void onBackPressed() {
			// Only an activity without a parent runs the default Back; an embedded one does
			// nothing here.
			if (getParent() == null)
				super.onBackPressed();
		}

		/** As Activity.finish: a screen inside a tab or stack is finished by its parent (finishFromChild). */
		@Implementation
		protected void finish() {
			// finishFromChild leaves it to the tab host or stack what finishing this child means.
			if (getParent() != null)
				getParent().finishFromChild(activity);
			else
				super.finish();
		}
	}

	/**
	 * The empty bodies exist so the Activity shadow's methods also apply to ActivityGroup and
	 * TabActivity.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivity {
	}

	/**
	 * These add nothing, so TabHost and TabSpec run their framework code in place of Robolectric's
	 * shadows for them.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
