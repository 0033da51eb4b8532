/*
 * Starts the account screen as the bottom of a navigation stack, then, when a "redirectTo" class
 * is given, pushes that class above it, so back from the redirect target returns to the account
 * screen.
 */
package zalnorix.lancher.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.Random;

import zalnorix.activity.AccountNewActivity;

public class ActivityStackPreference extends BaseActivityStack {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, AccountNewActivity.class);
		push(String.valueOf(new Random().nextInt()), intent);
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("redirectTo")) {
			// The "flag_go_to_update" int is forwarded to the redirect target only when it is
			// present; otherwise the target starts with no extras.
			if(getIntent().getExtras().containsKey("flag_go_to_update")){
				int flag = getIntent().getExtras().getInt("flag_go_to_update");
				Intent in=new Intent(getParent(),(Class<?>) getIntent().getExtras().get("redirectTo"));
				in.putExtra("flag_go_to_update", flag);
				push(String.valueOf(new Random().nextInt()), in);
			}
			else
			push(String.valueOf(new Random().nextInt()), new Intent(getParent(),(Class<?>) getIntent().getExtras().get("redirectTo")));
		}
	}

}
