/*
 * Account menu screen hosted inside an ActivityStackPreference parent. On creation it hides the
 * buttons for features the application settings do not allow. In debug builds it wires the server
 * and web-service switchers; in other builds it hides both. Each menu handler pushes a child
 * activity onto the parent's stack under its own key string, and the feedback handler opens an
 * email chooser addressed to the service address.
 */
package zalnorix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.BuildMode;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.lancher.activity.ActivityStackPreference;
import zalnorix.medical.views.R;

public class AccountNewActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.lancher_account_new_layout);

		// Settings are looked up through getParent(), so this activity expects to run as a child
		// of a hosting activity.
		if (!ApplicationPDB.getInstance(getParent()).isAllowSoftwareActivation())
		{
			this.findViewById(R.id.ButtonSoftwareActivation).setVisibility(View.GONE);
		}

		if (!ApplicationPDB.getInstance(getParent()).isAllowCatalog())
		{
			this.findViewById(R.id.ButtonAddonsinformation).setVisibility(View.GONE);
		}

		if (!ApplicationPDB.getInstance(getParent()).isAllowAccountInSystem())
			this.findViewById(R.id.ButtonMyAccount).setVisibility(View.GONE);

		// Only debug builds expose the servers button. The web services button also needs at least
		// one configured web server.
		if (ConfigFactory.getInstance(getParent()).getBuildModeState() == BuildMode.DEBUG)
		{
			findViewById(R.id.ButtonServers).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((ActivityStackPreference) getParent()).push("5",
							new Intent(AccountNewActivity.this.getParent(), ServerSwitchActivity.class));
				}
			});

			// With an empty web server list the button is hidden rather than left without a
			// listener.
			if (ConfigFactory.getInstance(getParent()).getWebServerVector().size() > 0)
			{
				findViewById(R.id.ButtonWebServices).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((ActivityStackPreference) getParent()).push("6", new Intent(AccountNewActivity.this.getParent(),
								WebServerSwitchActivity.class));
					}
				});
			}
			else
			{
				findViewById(R.id.ButtonWebServices).setVisibility(View.GONE);
			}
		}
		else
		{
			findViewById(R.id.ButtonServers).setVisibility(View.GONE);
			findViewById(R.id.ButtonWebServices).setVisibility(View.GONE);
		}
	}

	/**
	 * Finishing reaches the parent stack (finishFromChild), which hands Back on to the tabs.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
	}

	/**
	 * Takes a View so it can be bound as a click handler from the layout. Across this screen the
	 * stack keys run from "1" to "6".
	 */
	public void ManageProducts(View v)
	{
		((ActivityStackPreference) getParent()).push("1", new Intent(getParent(), ProductManageActivity.class));
	}

	public void openAccountInfo(View v)
	{
		((ActivityStackPreference) getParent()).push("3", new Intent(getParent(), AccountActivity.class));
	}

	public void openSoftwareActivation(View v)
	{
		((ActivityStackPreference) getParent()).push("2", new Intent(getParent(), ActivationActivity.class));
	}

	public void openDeviceInformation(View v)
	{
		((ActivityStackPreference) getParent()).push("4", new Intent(getParent(), DeviceInformationActivity.class));
	}

	public void onClickSendFeedback(View v)
	{

		sendEmail(ApplicationPDB.getInstance(getParent()).getApplicationName() + " " + getString(R.string.device_text_Feedback),
				getString(R.string.device_msgSend_text));
	}

	public void sendEmail(String title, String msg)
	{
		try
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			emailIntent.setType("plain/text");
			// EXTRA_EMAIL takes an array of recipients; here it holds one, the service address.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { ApplicationPDB.getInstance(getParent()).getServiceEmail() });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);

			// The chooser lets the user pick a mail app. Any exception is swallowed, so the screen
			// stays open.
			startActivity(Intent.createChooser(emailIntent, getString(R.string.device_choose_email_client)));
		}
		catch (Exception e)
		{

		}
	}
}
