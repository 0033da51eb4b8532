/*
 * Starts the first embedded screen of a navigation stack: the class given in the "redirectTo"
 * extra when present, otherwise the catalog view under the fixed id "root".
 */
package zalnorix.lancher.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.Random;

import zalnorix.activity.CatalogView;
import zalnorix.activity.DetailBayActivity;

public class ActivityStackCatalog extends BaseActivityStack {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("redirectTo")) {
			Class<?> classRedirectTo = (Class<?>) getIntent().getExtras().get(
					"redirectTo");
			Intent intentRedirectTo = new Intent(getParent(), classRedirectTo);
			// Only the detail screen receives the forwarded "pdav-uniqueid" extra; any other
			// redirect target starts without extras.
			if (classRedirectTo.equals(DetailBayActivity.class))
				intentRedirectTo.putExtra("pdav-uniqueid", getIntent()
						.getExtras().getString("pdav-uniqueid"));
			push(String.valueOf(new Random().nextInt()), intentRedirectTo);
		} else {
			Intent intent = new Intent(this, CatalogView.class);
			push("root", intent);
		}
	}

}
