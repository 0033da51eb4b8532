/*
 * Fills a device information screen with the app version, a build tag, the subscription id and the
 * local part of the first device account of the type looked up. It also lets the user mail a
 * problem report. The service address is read once in onCreate into emailService, which sendEmail
 * uses as the only recipient. Activity launches from here go through the parent activity.
 */
package zalnorix.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.medical.views.R;

public class DeviceInformationActivity extends BaseChildActivity {
	private String emailService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lancher_device_information_layout);
		// Kept as shown when the package lookup fails.
		String version = "1";
		emailService = ApplicationPDB.getInstance(getParent()).getServiceEmail();
		
		try {
			version = getPackageManager().getPackageInfo(getParent().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		((TextView)findViewById(R.id.textViewVersion)).setText(getString(R.string.device_information_Version) + " "+ version + " / " + 
				getString(R.string.git_commit) + "[" + getString(R.string.build_mode) + "]" );
		((TextView)findViewById(R.id.textViewDeviceID)).setText(getString(R.string.device_information_Device) + " "+  ApplicationPDB.getInstance(getParent()).getSubscriptionId());	
		
		String deviceName = getString(R.string.device_text_no_account);
		
		// The first account of this type names the device; with none, the no-account text stays.
		Account[] accounts = AccountManager.get(getParent()).getAccountsByType("com.google");
		if(accounts.length > 0){
			deviceName = accounts[0].name;
			// Only the part before the first @ is shown; a name without @ is shown whole.
			String[] split = deviceName.split("@");
			if(split.length>0 && split[0]!=null)
			{
				deviceName = split[0];
			}

		}
		
		((TextView)findViewById(R.id.NameofDevice)).setText(deviceName);
	}
	
	/**
	 * Every launch from this screen, including the mail chooser, is started by the parent activity
	 * instead.
	 */
	public void startActivity(Intent intent) {
    	getParent().startActivity(intent);
    }
	
	public void onClickSendDebugLog(View v){
		sendEmail(ApplicationPDB.getInstance(getParent()).getApplicationName() + " " + getString(R.string.device_text_Problem_Report), getString(R.string.device_msg_Problem_Report));
	}
	
	/**
	 * Opens a chooser for a send intent to emailService with the given subject and body; any
	 * exception is caught and dropped, so a failure shows nothing.
	 */
	public void sendEmail(String title, String msg) {  
        try {  
            Intent emailIntent = new Intent(Intent.ACTION_SEND);  
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailService });  
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);  
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);  
            startActivity(Intent.createChooser(emailIntent,  
                    getString(R.string.device_choose_email_client)));  
        } catch (Exception e) {  
        }  
	}
}
