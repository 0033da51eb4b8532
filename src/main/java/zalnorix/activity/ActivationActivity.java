/*
 * Lets the user type a 16-symbol activation key on on-screen buttons and submits it to buy a
 * product by serial. Entry tracks the count in currentSymbol, inserts a dash after the eighth
 * symbol and enables submit only at 16. When accounts are allowed, submitting first needs an
 * authentication token; the authenticate handler stores the token and sends again. The purchase
 * reply resets the key, merges the returned product fields into the cached catalog entry, and on
 * success runs updates. An expired token is cleared and the key is sent again.
 */
package zalnorix.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.Work_Json;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.medical.views.R;

public class ActivationActivity extends BaseChildActivity
{

	private ProgressDialog dialogprogress = null;
	private boolean isIncomplite = true;

	public int currentSymbol = 0;
	private TextView textViewKey;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lancher_activation_layout);

		// The dialog is built on the parent because this activity runs inside a hosting activity.
		dialogprogress = new ProgressDialog(getParent());
		dialogprogress.setCancelable(true);
		dialogprogress.setMessage(getString(R.string.dialog_msg_load));

		isIncomplite = true;
		textViewKey = (TextView) findViewById(R.id.TextViewKey);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		setButonSendState();
	}

	/**
	 * arg1 1 carries the new token in msg.obj and retries the send. arg1 0 carries a JSON error
	 * whose error.details text is shown.
	 */
	Handler getResposeOnAuthenticate = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (msg.obj != null)
			{
				if (msg.arg1 == 1)
				{
					AccountClass.getInstance(getParent()).setAuthen_token(msg.obj.toString());
					dialogprogress.show();
					onclick_Send(null);

				}
				else if (msg.arg1 == 0)
				{
					JSONObject error = (JSONObject) msg.obj;
					try
					{
						DialogHelper.showErrorWindow(getParent(), error.getJSONObject("error").getString("details"), getString(R.string.dialog_button_close));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					dialogprogress.hide();
				}
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		dialogprogress.dismiss();
		super.onBackPressed();
	}

	/**
	 * Shared handler for all symbol buttons; the tapped button's own text is the symbol appended.
	 * Taps beyond 16 symbols are ignored.
	 */
	public void onclick_0(View v)
	{
		if (currentSymbol < 16)
		{
			Button b = (Button) v;
			String onClickSymbol = b.getText().toString().trim();
			currentSymbol++;
			String keyS = textViewKey.getText().toString();
			// The first symbol replaces the default placeholder text instead of appending to it.
			if (currentSymbol == 1)
				keyS = "";
			// A dash goes in before the ninth symbol, so a full key reads 8 symbols, a dash and 8
			// symbols: 17 characters.
			if (currentSymbol == 9)
				keyS += "-";

			keyS += onClickSymbol;
			textViewKey.setText(keyS);

			if (currentSymbol == 16)
				isIncomplite = false;
			else
				isIncomplite = true;

			setButonSendState();
		}
	}

	private void setButonSendState()
	{
		Button b_send = (Button) findViewById(R.id.ButtonIncompliteKey1);
		if (b_send != null)
			if (isIncomplite)
			{
				b_send.setClickable(false);
				b_send.setText(R.string.activation_button_Incomplete_Key);
			}
			else
			{
				b_send.setClickable(true);
				b_send.setText(R.string.activation_button_Submit_Subscription_Key);
			}
	}

	/**
	 * Undoes onclick_0. Dropping to 8 removes the symbol and the dash (two characters), and
	 * dropping to 0 restores the placeholder.
	 */
	public void onclick_Delete(View v)
	{
		if (currentSymbol > 0)
		{
			currentSymbol--;
			String keyS = textViewKey.getText().toString();
			if (currentSymbol == 0)
				keyS = getString(R.string.activation_default_key);
			else if (currentSymbol == 8)
				keyS = keyS.substring(0, keyS.length() - 2);
			else
				keyS = keyS.substring(0, keyS.length() - 1);

			textViewKey.setText(keyS);

			// After a delete the count is at most 15, so this branch always marks the key
			// incomplete.
			if (currentSymbol == 16)
				isIncomplite = false;
			else
				isIncomplite = true;

			setButonSendState();
		}
	}

	public void onclick_Send(View v)
	{

		// An empty token with accounts allowed opens the login window first. Its result comes back
		// to getResposeOnAuthenticate, which sends again.
		if (AccountClass.getInstance(getParent()).getAuthen_token().length() <= 0 && ApplicationPDB.getInstance(getParent()).isAllowAccountInSystem())
		{
			DialogHelper.showAuthenticateWindow(getParent(), AccountClass.getInstance(getParent()).getEmail(), getResposeOnAuthenticate, null, null, null);
		}
		else
		{
			dialogprogress.show();
			// The serial sent is the displayed key text, dash included.
			CatalogContainer.getInstance(getParent()).buyProductBySerial(textViewKey.getText().toString(), getResposeOnBuyBySerial);
		}

	}

	Handler handlerRunUpdates = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			((LancherTabActivity) getParent().getParent()).startUpdateActivity(1);
			ActivationActivity.this.finish();
		}
	};

	Handler getResposeOnBuyBySerial = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Key entry is reset whatever the outcome, before the reply is examined.
			dialogprogress.hide();
			currentSymbol = 0;
			textViewKey.setText(R.string.activation_default_key);
			isIncomplite = true;
			setButonSendState();

			if (msg.obj != null)
			{
				JSONObject buyResaltJson = (JSONObject) msg.obj;

				if (CatalogContainer.IsSucuses(buyResaltJson))
				{
					try
					{
						JSONObject productCome = buyResaltJson.getJSONObject("product");
						JSONArray namesofProduct = productCome.names();

						if ((CatalogContainer.getInstance(getParent())) != null)
						{
							// Each field of the returned product is copied onto the catalog entry
							// with the same pdav-uniqueid, overwriting existing keys.
							JSONObject product = Work_Json.getProductById(productCome.getString("pdav-uniqueid"));

							if (product != null)
							{

								for (int i = 0; i < namesofProduct.length(); i++)
								{
									product.put(namesofProduct.getString(i), productCome.get(namesofProduct.getString(i)));
								}

							}
						}
						// The success dialog gets handlerRunUpdates, which starts the update
						// screen when it fires.
						DialogHelper.showSucesesBay(getParent(), handlerRunUpdates);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
						Log.e("Error on Authenticate:", "" + buyResaltJson);
						// An expired token leads to a dialog whose handler clears the token and
						// sends again, which then asks for login.
						if (buyResaltJson.getJSONObject("error").getString("type").equals("authen-token-expired"))
						{
							DialogHelper.showErrorAuthenTokenExpired("Authentication Expired", "Please login again.", getParent(), handlerOnShowErrorSubScript);
						}
						else
						{
							DialogHelper.showErrorWindow(ActivationActivity.this.getParent(), getString(R.string.dialog_msg_problem_Purchase), getString(R.string.dialog_button_close));
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	};

	public Handler handlerOnShowErrorSubScript = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Clearing the token makes onclick_Send take the authentication branch when accounts
			// are allowed.
			AccountClass.getInstance(getParent()).setAuthen_token("");
			ActivationActivity.this.onclick_Send(null);
		}
	};

}
