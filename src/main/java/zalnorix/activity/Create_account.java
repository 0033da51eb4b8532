/*
 * An empty screen that only runs base Activity creation and sets no layout.
 */
package zalnorix.activity;

import android.app.Activity;
import android.os.Bundle;

public class Create_account extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	 }

}
