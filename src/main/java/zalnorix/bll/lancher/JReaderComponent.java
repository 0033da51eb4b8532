/*
 * Launches the jReader viewer for a child component. It loads the library details from the
 * component's folder into a Constants object, picks the covers screen or the simple list screen,
 * and passes the details along as intent extras.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jReader.activity.JReaderCoversActivity;
import jReader.activity.JReaderSimpleListActivity;
import jReader.bll.Constants;

/**
 * The jReader engine: opens a PDF issue library (a folder with library.plist and documents/*.plist)
 * in the covers screen when the library is of type 3, otherwise in the simple list.
 */
public class JReaderComponent extends DirectComponent {

	public JReaderComponent(Context localContext, String aDir) {
		super(localContext, aDir);
	}

	@Override
	public void runChildComponent(Component targetCompon, Activity localContext) {
		Log.v("jReader", "runChaildComponent");

		Constants constants = new Constants();
		constants.uniqID = targetCompon.UniqueID;
		constants.componentPath = targetCompon.componentPath;
		// Runs after uniqID and componentPath are set, and before libType and the other values
		// below are read; that order must be kept.
		constants.initjReaderComponentInformation(localContext);

		Intent intent = new Intent(localContext, constants.libType == 3 ? JReaderCoversActivity.class
				: JReaderSimpleListActivity.class);
		intent.putExtra("constants.BASE_URL_TO_DOWNLOAD", constants.BASE_URL_TO_DOWNLOAD);
		intent.putExtra("constants.componentPath", constants.componentPath);
		intent.putExtra("constants.libType", constants.libType);
		intent.putExtra("title", constants.libTitle);
		localContext.startActivity(intent);
	}
}
