/*
 * Runs the account screen inside a parent activity: the user logs in or creates an account, then
 * views and edits billing and contact details stored on a server. The login button checks for a
 * connection, and LoginToSystem validates the fields before calling CreateAccount or
 * LogInWithAccount. Each network listener packs its outcome into a Message and posts it to a
 * Handler, so the screen changes happen in handleMessage. A successful login stores the token in
 * AccountClass and calls GetContactInfo, whose handler fills the fields and the country and state
 * spinners. The billing button builds nameValuePairs in UpdateAccountInfo, checks the connection
 * again and sends them through setAcountInfo.
 */
package zalnorix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.NetProcess;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.medical.views.R;

public class AccountActivity extends BaseChildActivity{
	/**
	 * Bound to the layout in onCreate; LoginCreateClick binds the first three again before each
	 * login or create attempt.
	 */
	private EditText accountId,password,verifyPassword,creditCardNumberStr,
	FNname,expMonthDataStr,expYearDataStr,
	securityCodeStr,addres1Str,addres2Str,city,
	zippostalCodeStr;
	/**
	 * True means login mode and false means create-account mode; setButtonState reads it to pick
	 * labels and whether the verify row shows.
	 */
	private boolean existentAccount = true;
	/**
	 * Cleared when a create attempt starts and set once the server confirms the new account.
	 */
	public boolean firstLogin = false; 
	/**
	 * One dialog shared by every request; each path that shows it relies on a handler or
	 * validation branch to hide or cancel it.
	 */
	private ProgressDialog dialogprogress = null;
	private Spinner sCountry = null;
	private Spinner sState = null;
	
	@Override
	public void onBackPressed() {
		// The dialog is built in onCreate, so it exists by the time back can be pressed.
		dialogprogress.dismiss();
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Inflated with the parent's context, which the screen also uses for dialogs and the
		// AccountClass and ApplicationPDB singletons.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.lancher_account_layout, null);
		// The root view is made focusable and focused after it is attached.
		viewToLoad.setFocusableInTouchMode(true);
		setContentView(viewToLoad);
		viewToLoad.requestFocus();
		
        dialogprogress = new ProgressDialog(this.getParent());
        // Cancelling the dialog does not stop a request already sent, so its handler still runs
        // when the reply arrives.
        dialogprogress.setCancelable(true);
        dialogprogress.setMessage(this.getString(R.string.dialog_loading));
		accountId = (EditText)findViewById(R.id.AccountEdit);
		password = (EditText)findViewById(R.id.PasswordEdit);
		verifyPassword = (EditText)findViewById(R.id.VerifyEdit);
		creditCardNumberStr = (EditText)findViewById(R.id.CardNumberEdit);
		FNname = (EditText)findViewById(R.id.NameEdit);
		expMonthDataStr = (EditText)findViewById(R.id.ExpMonthEdit);
		expYearDataStr = (EditText)findViewById(R.id.ExpYearEdit);
		securityCodeStr = (EditText)findViewById(R.id.SecurityCodeEdit);  
		addres1Str = (EditText)findViewById(R.id.AddresEdit);
		addres2Str = (EditText)findViewById(R.id.Addres2Edit);
		city = (EditText)findViewById(R.id.CityEdit);
		sCountry = (Spinner)findViewById(R.id.spinnerCountry);
		sState = (Spinner)findViewById(R.id.spinnerState);
		zippostalCodeStr = (EditText)findViewById(R.id.ZipPostalEdit);
		Button butExistAccButton = (Button)findViewById(R.id.ExistAccButton);
			
			// Each tap flips between login and create mode; setButtonState redraws the labels and
			// discards any typed confirmation.
			butExistAccButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					existentAccount = !existentAccount;
					setButtonState();
				}
			});
		
			// The dialog is shown before validation; UpdateAccountInfo hides it itself when
			// required fields are empty.
			findViewById(R.id.BillingButton).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
						dialogprogress.show();
						UpdateAccountInfo();
				
				}
			});
			// Returns to a logged-out login form: the account field, locked after contact info
			// loads, is re-enabled and the panels swap back. Clearing the token matters because
			// onStart treats a non-empty token as logged in and would fetch account info again.
			findViewById(R.id.ButtonLogOut).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					existentAccount = true;
					accountId.setEnabled(true);
					accountId.setClickable(true);
					accountId.setFocusable(true);
					accountId.setFocusableInTouchMode(true);
					((LinearLayout)findViewById(R.id.RelativeLayoutLogin)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.CreditBillingRows)).setVisibility(View.GONE);
					setButtonState();
					AccountClass.getInstance(getParent()).setAuthen_token("");
					AccountClass.getInstance(getParent()).setEmail("");
				}
			});	
			
			// Starts in create-account mode; onStart applies this through setButtonState, and the
			// ExistAccButton toggle flips it.
			existentAccount = false;
	}
	/**
	 * Same screen reset as the log-out button, but it neither changes the mode nor clears the
	 * token or email; showError calls it after clearing an expired token.
	 */
	public void setFirstLoadInfo(){
		accountId.setEnabled(true);
		accountId.setClickable(true);
		accountId.setFocusable(true);
		accountId.setFocusableInTouchMode(true);
		((LinearLayout)findViewById(R.id.RelativeLayoutLogin)).setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id.CreditBillingRows)).setVisibility(View.GONE);
		setButtonState();
	}
	
	
	
	/**
	 * Applies existentAccount to the toggle label, the main button label, the header and the
	 * verify row.
	 */
	private void setButtonState(){
		Button but = (Button)findViewById(R.id.ExistAccButton);
		Button loginBut = (Button)findViewById(R.id.CreateLogin);
		View verifyRow = findViewById(R.id.VerifyRow);
		// Cleared on every call, so switching modes never keeps an old confirmation.
		this.verifyPassword.setText("");
		if (this.existentAccount) {
			but.setText(this.getString(R.string.account_lable_I_Need_an_Account));
			loginBut.setText(this.getString(R.string.account_lable_Login));
			((TextView)findViewById(R.id.AccountHeader)).setText(this.getString(R.string.account_layout_title));
			verifyRow.setVisibility(View.GONE);
		}
		else {
			but.setText(this.getString(R.string.account_lable_I_Have_Account));
			loginBut.setText(this.getString(R.string.account_lable_Create_Account));
			((TextView)findViewById(R.id.AccountHeader)).setText(this.getString(R.string.account_lable_Create_new_Account));
			verifyRow.setVisibility(View.VISIBLE);
		}
		// Focus moves to the main button, likely so the soft keyboard does not pop up over a text
		// field.
		loginBut.setFocusableInTouchMode(true);
		loginBut.requestFocus();
	}

	@Override
	protected void onStart(){
		super.onStart();
		setButtonState();
		// A non-empty token means a login already succeeded. The dialog stays up until
		// handlerGetAccountInfo or an error handler hides it.
		if (!AccountClass.getInstance(getParent()).getAuthen_token().equals("")) {
			((EditText)findViewById(R.id.AccountEdit)).setClickable(false);
			((LinearLayout)findViewById(R.id.RelativeLayoutLogin)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.CreditBillingRows)).setVisibility(View.VISIBLE);
			TextView header = (TextView)findViewById(R.id.AccountHeader);
			header.setText(this.getString(R.string.account_name));
			dialogprogress.show();
			GetContactInfo();
			
		}
		Button loginBut = (Button)findViewById(R.id.CreateLogin);
		// Set on every start; assigning a new listener replaces the one from the previous start.
		loginBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideVirtualKeyboard(v);
				LoginCreateClick(v);
				
			}
		});
		loginBut.requestFocus();
	}
	public void showErrorWindow(String textMsg){
			DialogHelper.showErrorWindow(this.getParent(),
				textMsg,
				this.getString(R.string.dialog_button_close));
	}
	
	/**
	 * Receives the result of the connection check started in LoginCreateClick. If arg1 is 1 there
	 * is a connection and the login or create flow proceeds; otherwise obj carries the message
	 * text to show.
	 */
	Handler internetCheckHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					// Hidden here because LoginToSystem shows it again at once.
					dialogprogress.hide();
					LoginToSystem();
				}
				else {
					dialogprogress.hide();
					DialogHelper.showErrorWindow(getParent(),
							msg.obj.toString(),
							getString(R.string.dialog_button_close));
				}
			}
	};
	/**
	 * Shared by the transport-error callback of all four requests. obj holds the error string, and
	 * a null string is ignored. The dialog shows a generic connection message instead of that
	 * text.
	 */
	Handler handler_back_error = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
			dialogprogress.cancel();
				DialogHelper.showErrorWindow(getParent(),
						getString(R.string.error_connection),
						getString(R.string.dialog_button_close));
			}	
		}
	};
	
	public void LoginToSystem(){
		dialogprogress.show();
		Animation shake = AnimationUtils.loadAnimation(this.getParent(), R.anim.lancher_shake);
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
	    Matcher m = p.matcher(accountId.getText().toString());
	    boolean matchFound = m.matches();
		// Without braces, the first else belongs to the password check and the second to the email
		// check. So the email is checked first, then an empty password.
		if (existentAccount) {
			if (matchFound)
			if (!password.getText().toString().equals("")) {
				LogInWithAccount(accountId.getText().toString(),password.getText().toString());
			}
			else {
				((EditText)findViewById(R.id.PasswordEdit)).setAnimation(shake);
				dialogprogress.hide();
				showErrorWindow(this.getString(R.string.account_error_incorect_pas));
			}
			else {
				((EditText)findViewById(R.id.AccountEdit)).setAnimation(shake);
				dialogprogress.hide();
				showErrorWindow(this.getString(R.string.account_error_incorect_mail));
			}
		}
		else {
			// Reset before a create attempt; handlerCreateAccount sets it again only after the
			// server accepts the account.
			this.firstLogin = false;
			if (matchFound) {
			if (!password.getText().toString().equals("")) {
				// Compared exactly and case-sensitively. An empty password is rejected one level
				// up, so two empty fields never reach this point.
				if (password.getText().toString().equals(verifyPassword.getText().toString())) {
					CreateAccount(accountId.getText().toString(),password.getText().toString());
				}
				else {
					((EditText)findViewById(R.id.PasswordEdit)).setAnimation(shake);
					((EditText)findViewById(R.id.VerifyEdit)).setAnimation(shake);
					dialogprogress.hide();
					showErrorWindow(this.getString(R.string.account_error_conf_pas));
				}
			}
			else {
				((EditText)findViewById(R.id.PasswordEdit)).setAnimation(shake);
				dialogprogress.hide();
				showErrorWindow(this.getString(R.string.account_error_incorect_pas));
			}
			}
			else {
				((EditText)findViewById(R.id.AccountEdit)).setAnimation(shake);
				dialogprogress.hide();
				showErrorWindow(this.getString(R.string.account_error_incorect_mail));
			}
		}
	}

	/**
	 * Hides the keyboard and shows the dialog, then hands control to the connection check. Its
	 * reply goes to internetCheckHandler, which calls LoginToSystem.
	 */
	public void LoginCreateClick(View v){
		accountId = (EditText)findViewById(R.id.AccountEdit);
		password = (EditText)findViewById(R.id.PasswordEdit);
		verifyPassword = (EditText)findViewById(R.id.VerifyEdit);
		InputMethodManager in = (InputMethodManager) AccountActivity.this
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		dialogprogress.show();
		ApplicationPDB.getInstance(getParent()).isAvailableInternetConnection(internetCheckHandler);		
	}
	/**
	 * Sends a create request built by NetProcess. The listener only builds a Message, and the rest
	 * runs in handlerCreateAccount. That handler was created as a field while the activity was
	 * constructed, so it posts to the main thread.
	 */
	public void CreateAccount(String account,String pass){
		final ClientServerFactory clientFactory = new ClientServerFactory();
		clientFactory.sendRequest(
				NetProcess.getInstance(getParent()).CreateAccount(account, pass),new ResponseListener() {
					
					@Override
					public void onResponseReceivedSuccess(InputStream stream) {
						// If the stream cannot be read, result stays "" and the JSON parse below
						// fails, leaving json null.
						String result = "";
						try {
							result = ClientServerFactory.
							getJsonFromInputStream(stream);
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// If parsing fails, json stays null; on the failure branch, showError
						// turns a null into the bad-request dialog.
						JSONObject json = null;
						try {
							json = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						// A success carries no payload; handlerCreateAccount logs in with the same
						// field values.
						if (CatalogContainer.IsSucuses(json)) {
							msg.arg1 = 1;
						}
						else {
							msg.arg1 = 0;
							msg.obj = json;
						}
						handlerCreateAccount.sendMessage(msg);
						
					}
					
					@Override
					public void onResponseReceivedError(String error) {
						  Message msg = new Message();
				          msg.obj = error;
				          handler_back_error.sendMessage(msg);
					}
				});
	}
	
	/**
	 * Fetches account details with the stored token. Both outcomes carry the parsed object: the
	 * whole response on success, the error body on failure.
	 */
	public void GetContactInfo(){
		final ClientServerFactory clientFactory = new ClientServerFactory();
		clientFactory.sendRequest(
				NetProcess.getInstance(getParent()).GetAccountInfo(
						AccountClass.getInstance(getParent()).getAuthen_token()),
				new ResponseListener() {
					
					@Override
					public void onResponseReceivedSuccess(InputStream stream) {
						String result = "";
						try {
							result = ClientServerFactory.getJsonFromInputStream(stream);
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						JSONObject json = null;
						try {
							json = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						if (CatalogContainer.IsSucuses(json)) {
							msg.arg1 = 1;
							msg.obj = json;

						}
						else {
							msg.arg1 = 0;
							msg.obj = json;
						}
						handlerGetAccountInfo.sendMessage(msg);
						
					}
					
					@Override
					public void onResponseReceivedError(String error) {
						  Message msg = new Message();
				          msg.obj = error;
				          handler_back_error.sendMessage(msg);
					}
				});
	}

	/**
	 * On success, obj is the token string from "authen_token", which handlerAuthenticate stores;
	 * on failure it is the parsed error body.
	 */
	public void LogInWithAccount(String account,String pass){
		final ClientServerFactory clientFactory = new ClientServerFactory();
		clientFactory.sendRequest(
				NetProcess.getInstance(getParent()).AuthenticateAccount(account, pass),new ResponseListener() {
					
					@Override
					public void onResponseReceivedSuccess(InputStream stream) {
						String result = "";
						try {
							result = ClientServerFactory.
							getJsonFromInputStream(stream);
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						JSONObject json = null;

						try {
							json = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						if (CatalogContainer.IsSucuses(json)) {
							msg.arg1 = 1;
							// If the key is missing, the exception is only printed and obj stays
							// unset.
							try {
								msg.obj = json.getString("authen_token");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else {
							msg.arg1 = 0;
							msg.obj = json;
						}
						handlerAuthenticate.sendMessage(msg);
						
					}
					
					@Override
					public void onResponseReceivedError(String error) {
						  Message msg = new Message();
				          msg.obj = error;
				          handler_back_error.sendMessage(msg);
					}
				});
	}
	/**
	 * Switches to the billing view and saves the token, then fetches contact info. The dialog
	 * stays shown until handlerGetAccountInfo hides it.
	 */
	public final Handler handlerAuthenticate = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				((EditText)findViewById(R.id.AccountEdit)).setClickable(false);
				((LinearLayout)findViewById(R.id.RelativeLayoutLogin)).setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.CreditBillingRows)).setVisibility(View.VISIBLE);
				TextView header = (TextView)findViewById(R.id.AccountHeader);
				header.setText(AccountActivity.this.getString(R.string.account_name));
				AccountClass.getInstance(getParent()).setAuthen_token(msg.obj.toString());
				GetContactInfo();
			}
			else {
				JSONObject errorJson = (JSONObject)msg.obj;
				showError(errorJson);
				dialogprogress.hide();
			}
		}
	};
	/**
	 * After a successful create, it logs in with the field text. firstLogin is set before the
	 * login reply can arrive, because both handlers run on the same thread.
	 */
	public final Handler handlerCreateAccount = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				LogInWithAccount(accountId.getText().toString(),password.getText().toString());
				firstLogin = true;
			}
			else {
				JSONObject errorJson = (JSONObject)msg.obj;
				showError(errorJson);
				dialogprogress.hide();
			}
		}
	};
	/**
	 * Stores the whole response in AccountClass, since the spinner adapters later read
	 * country_codes, country_names and state_names from it. It then logs every key in "info" and
	 * fills the form. A missing required key throws, skipping the remaining fields and the
	 * spinners, but the dialog is still hidden after the catch.
	 */
	public Handler handlerGetAccountInfo = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				JSONObject jsonRespons = (JSONObject)msg.obj;
				AccountClass.getInstance(getParent()).setAccountObject(jsonRespons);
				try {
					JSONObject info = jsonRespons.getJSONObject("info");
					JSONArray infoName = info.names();
					// Logs each key of "info" with its value as the tag and message.
					for (int i = 0; i < infoName.length(); i++) {
						Log.i(infoName.getString(i), info.get(infoName.getString(i)).toString());
					}
					// Cleared first because some fields are filled with append; a second load
					// would otherwise add text after the old values.
					accountId.setText("");
					creditCardNumberStr.setText("");
					expYearDataStr.setText("");
					expMonthDataStr.setText("");			
					FNname.setText("");
					addres1Str.setText("");
					addres2Str.setText("");
					city.setText("");
					zippostalCodeStr.setText("");
					
					accountId.setText(info.getString("account_id"));
					// Locked once loaded; the log-out button and setFirstLoadInfo unlock it.
					accountId.setEnabled(false);
					accountId.setClickable(false);
					accountId.setFocusable(false);
					// The card fields are optional in the response, so a missing one just stays
					// empty after the clearing above.
					if (info.has("card_number")) {
						creditCardNumberStr.append(info.getString("card_number"));
					}
					if (info.has("card_exp_year")) {
						expYearDataStr.append(info.getString("card_exp_year"));	
					}
					if (info.has("card_exp_month")) {
						expMonthDataStr.append(info.getString("card_exp_month"));	
					}
			
					FNname.setText(info.getString("name"));
					addres1Str.setText(info.getString("address1"));
					addres2Str.setText(info.getString("address2"));
					city.setText(info.getString("city"));
					zippostalCodeStr.append(info.getString("zip_code"));
					// The country adapter must be set first because SetStateSpinnerAdapter reads
					// the selected country from sCountry. SelectedState is assigned before it for
					// the same reason.
					SetCountrySpinnerAdapter(info.getString("country_code"));
					SelectedState = info.getString("state_code");
					SetStateSpinnerAdapter();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialogprogress.hide();
			}
			else {
				JSONObject errorJson = (JSONObject)msg.obj;
				dialogprogress.hide();
				showError(errorJson);
				// On failure, the log-out button is clicked in code, which clears the token and
				// returns the user to the login form.
				findViewById(R.id.ButtonLogOut).performClick();
			}
		}
	
	};
	/**
	 * The state code to preselect, taken from the server; SetStateSpinnerAdapter calls equals on
	 * it, so it must be assigned before that runs.
	 */
	String SelectedState;


/**
 * Built by UpdateAccountInfo and read later by setAcountInfo, after the connection check answers.
 */
List<NameValuePair> nameValuePairs = null;
public void UpdateAccountInfo(){
	// The capacity is only a hint; up to 13 pairs are added and the list grows to hold them.
	nameValuePairs = new ArrayList<NameValuePair>(6);
	// Every field except address2 must be non-empty. The test is against "" only, so a field
	// holding just spaces counts as filled.
	if (!creditCardNumberStr.getText().toString().equals("") &&
		!expYearDataStr.getText().toString().equals("") &&
		!expMonthDataStr.getText().toString().equals("") &&
		!securityCodeStr.getText().toString().equals("") &&
		!FNname.getText().toString().equals("") &&
		!addres1Str.getText().toString().equals("") &&
		!city.getText().toString().equals("") &&
		!zippostalCodeStr.getText().toString().equals("")) {

		nameValuePairs.add(new BasicNameValuePair("name",FNname.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("address1",addres1Str.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("address2",addres2Str.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("city",city.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("zip_code",zippostalCodeStr.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("authen_token", 
				AccountClass.getInstance(getParent()).getAuthen_token()));

		nameValuePairs.add(new BasicNameValuePair("card_number",creditCardNumberStr.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("card_exp_year",expYearDataStr.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("card_exp_month",expMonthDataStr.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("card_cvv",securityCodeStr.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getInstance(this.getParent()).
				getSubscriptionId()));
		// The code is looked up by the selected position; getConrtyCode returns "" for a position
		// it cannot read.
		String countryCode = ((CantryAdapter)sCountry.getAdapter()).getConrtyCode(sCountry.getSelectedItemPosition());
		Log.v("countryCode",countryCode);
		nameValuePairs.add(new BasicNameValuePair("country_code",countryCode));
		String stateCode = ((StateAdapter)sState.getAdapter()).getConrtyCode(sState.getSelectedItemPosition());
		Log.v("stateCode",stateCode);
		// A country without states shows a single placeholder row whose code is the placeholder
		// text itself, and that case sends an empty state_code.
		if (!stateCode.equals(getString(R.string.account_not_need_for_contr))) {
			nameValuePairs.add(new BasicNameValuePair("state_code",stateCode));
		}
		else {
			nameValuePairs.add(new BasicNameValuePair("state_code",""));
		}
		// Send is deferred: internetCheckHandlerSetAccountInfo calls setAcountInfo only if a
		// connection is reported.
		ApplicationPDB.getInstance(this.getParent()).isAvailableInternetConnection(internetCheckHandlerSetAccountInfo);		
	}
	else{
		dialogprogress.hide();
		DialogHelper.showErrorWindow(getParent(),
				getString(R.string.account_error_empty_filds), 
				getString(R.string.dialog_button_ok));
	}
}
/**
 * On success the dialog stays shown through the request; otherwise it is hidden and the reason in
 * obj is shown.
 */
Handler internetCheckHandlerSetAccountInfo = new Handler(){

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == 1) {
			setAcountInfo();			
		}
		else {
			dialogprogress.hide();
			DialogHelper.showErrorWindow(getParent(),
					msg.obj.toString(),
					getString(R.string.activation_button_Close));
		}
	}
};

/**
 * Sends the pairs collected by the last UpdateAccountInfo call; the reply goes to
 * handlerUpdateAcountInfo.
 */
public void setAcountInfo(){
	final ClientServerFactory clientFactory = new ClientServerFactory();
	clientFactory.sendRequest(
			NetProcess.getInstance(getParent()).UpdateAccountInfo(nameValuePairs),new ResponseListener() {
				
				@Override
				public void onResponseReceivedSuccess(InputStream stream) {
					String result = "";
					try {
						result = ClientServerFactory.
						getJsonFromInputStream(stream);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Logs the raw response text before parsing.
					Log.v("!!!!!!!!!!!",result);
					JSONObject json = null;
					try {
						json = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					if (CatalogContainer.IsSucuses(json)) {
						msg.arg1 = 1;

					}
					else{
						msg.arg1 = 0;
						msg.obj = json;
					}
					handlerUpdateAcountInfo.sendMessage(msg);
					
				}
				@Override
				public void onResponseReceivedError(String error) {
					  Message msg = new Message();
			          msg.obj = error;
			          handler_back_error.sendMessage(msg);
				}
			});
	
}

/**
 * Success shows a toast; failure shows the server error through showError.
 */
public final Handler handlerUpdateAcountInfo = new Handler() {
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == 1) {
			dialogprogress.hide();
			Toast.makeText(getParent(),getString(R.string.dialog_updating_succes),Toast.LENGTH_LONG).show();
		}
		else {
			JSONObject errorJson = (JSONObject)msg.obj;
			showError(errorJson);
			dialogprogress.hide();
		}
	}
};
/**
 * Expects an error body with an "error" object holding "type" and "details". An expired token
 * clears the stored token and resets the form before the details are shown. If either key is
 * missing, the exception is only printed and no dialog appears.
 */
public void showError(JSONObject error){
	try {
		if (error == null) {
			DialogHelper.showErrorWindow(this.getParent(), 
					this.getString(R.string.dialog_bad_request),
					this.getString(R.string.dialog_button_close));
		}
		else {
			if (error.getJSONObject("error").getString("type").equals("authen-token-expired")) {
				
				AccountClass.getInstance(getParent()).setAuthen_token("");
				setFirstLoadInfo();
			}
			DialogHelper.showErrorWindow(this.getParent(), 
					error.getJSONObject("error").getString("details"),
					this.getString(R.string.dialog_button_close));
			
			}
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
}


   /**
    * Builds the country spinner from the account object's code array and code-to-name map. It then
    * selects the given code by matching codes, not display names. An empty code leaves the default
    * selection.
    */
   public void SetCountrySpinnerAdapter(String SelectedCountry){
	CantryAdapter categoryAdapter = null;
	try {
		categoryAdapter = new CantryAdapter(
				getParent(),
				AccountClass.getInstance(getParent()).
				getAccountObject().
				getJSONArray("country_codes"),
				AccountClass.getInstance(getParent()).
				getAccountObject().
				getJSONObject("country_names"));
	} catch (JSONException e1) {
		e1.printStackTrace();
	}

	sCountry.setAdapter(categoryAdapter);
	if (!SelectedCountry.equals("")) {
		sCountry.setSelection(categoryAdapter.getPositionByName(SelectedCountry));
	}
		   // Spinner reports its initial selection once laid out, so this runs after the adapter
		   // is set as well as on each user change. Either way it rebuilds the state list.
		   sCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				try {
					// These two lookups are unused, but if either key is missing the exception
					// skips the state rebuild.
					@SuppressWarnings("unused")
					String countryStr = AccountClass.getInstance(view.getContext()).getAccountObject().
							getJSONArray("country_codes").
							getString(position);
					@SuppressWarnings("unused")
					JSONObject s = AccountClass.getInstance(view.getContext()).getAccountObject().
							getJSONObject("state_names");
					SetStateSpinnerAdapter();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		   });
   }
   
   /**
    * Rebuilds the state spinner for the selected country from state_names. A country with an entry
    * gets a sorted list of its state codes, with SelectedState preselected. Otherwise the spinner
    * holds one placeholder row and cannot be clicked.
    */
   public void SetStateSpinnerAdapter(){
		String SelectedCountry = 
				((CantryAdapter)sCountry.getAdapter()).getConrtyCode(sCountry.getSelectedItemPosition());
		JSONArray namesOfState;
		JSONObject state_namesOfContry;
		try {
				JSONObject state_names = AccountClass.getInstance(getParent()).getAccountObject().
						getJSONObject("state_names");
				state_namesOfContry = null;
				// For a code with no entry, the map passed below stays null, which makes
				// StateAdapter show the placeholder text.
				if (state_names.has(SelectedCountry)) {
					sState.setClickable(true);
					state_namesOfContry = state_names.getJSONObject(SelectedCountry);
				
				namesOfState = state_namesOfContry.names();
				StateAdapter sAdapter = null;
				sAdapter = new StateAdapter(getParent(), namesOfState, state_namesOfContry);
					sState.setAdapter(sAdapter);
					if (!this.SelectedState.equals("")) {
						sState.setSelection(sAdapter.getPositionByName(this.SelectedState));
					}
				}
				else {
					sState.setAdapter(new StateAdapter(getParent(), new JSONArray(), state_namesOfContry));
					sState.setClickable(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
   }
   /**
    * Shows the selected country's states in a dialog list with no item listener. It uses
    * CantryAdapter, so the list keeps the server's order instead of being sorted, and nothing is
    * shown for a country without states.
    */
   public void StateEDitOnClick(View v){

		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(this.getString(R.string.account_countries));
		String SelectedCountry = ((CantryAdapter)sCountry.getAdapter()).getConrtyCode(sCountry.getSelectedItemPosition());
		JSONArray namesOfState;
		JSONObject state_namesOfContry;
		try {
			JSONObject tempJObject = AccountClass.getInstance(getParent()).getAccountObject().
					getJSONObject("state_names");
			if (tempJObject.has(SelectedCountry)){
				state_namesOfContry = tempJObject.getJSONObject(SelectedCountry);
				namesOfState = state_namesOfContry.names();
				CantryAdapter categoryAdapter = new CantryAdapter(
						getParent(),
						namesOfState,
						state_namesOfContry);
				builder.setAdapter(categoryAdapter, null);
				AlertDialog alert = builder.create();
				alert.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
   }
   /**
    * Adapter over an array of codes and a map from code to display name. Both item and id are the
    * position, so callers read the code through getConrtyCode.
    */
   private static class CantryAdapter extends BaseAdapter{
		private JSONArray arrayCantry;
		private JSONObject countresObj;
		public CantryAdapter(Context context,JSONArray arrayJson,JSONObject countresObj){
			this.arrayCantry = arrayJson;
			this.countresObj = countresObj;
		}
		@Override
		public int getCount() {
			return arrayCantry.length();
		}
	
		@Override
		public Object getItem(int position) {
			return position;
		}
		/**
		 * Returns the code at a position, or "" when that position cannot be read.
		 */
		public String getConrtyCode(Integer position){
			String string;
			try {
				string = arrayCantry.getString(position);
				return string;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Linear search over codes; returns -1 when the code is absent.
		 */
		public int getPositionByName(String CountryName){
			for (int i = 0; i < this.arrayCantry.length(); i++) {
				try {
					if (CountryName.equals(this.arrayCantry.getString(i))) {
						return i;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return -1;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String category;
			String name;
			if (convertView == null) {
			    // if it's not recycled, initialize some attributes
			    convertView = new TextView(parent.getContext());
			}
			try {
				name = arrayCantry.getString(position);
				// A JSON null in the array comes back from getString as the text "null". That row
				// shows the select-country prompt instead of a name.
				if (!name.equals("null")) {
					category = countresObj.getString(name);
				}
				else {
					category = parent.getContext().getString(R.string.account_select_contr);
				}
			
		((TextView)convertView).setTextSize(16);
		((TextView)convertView).setTextColor(Color.BLACK);
		((TextView)convertView).setText(category);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
   /**
    * Like CantryAdapter, but for state codes: it sorts them and falls back to one placeholder row
    * when there are none.
    */
   private static class StateAdapter extends BaseAdapter{
		private JSONArray arrayCantry;
		private JSONObject countresObj;
		public StateAdapter(Context context,JSONArray arrayJson,JSONObject countresObj){
			// The placeholder text becomes the only code, so getConrtyCode returns it;
			// UpdateAccountInfo compares against that text.
			if (arrayJson.length() == 0) {
				ArrayList<String> colS = new ArrayList<String>();
				colS.add(context.getResources().getString(R.string.account_not_need_for_contr));
				arrayJson = new JSONArray(colS);
			}
			this.arrayCantry = arrayJson;
			this.countresObj = countresObj;
			// Sorts the array it was given in place, so the caller's array is reordered too.
			sort();
		}
		@Override
		public int getCount() {
			return arrayCantry.length();
		}
	
		@Override
		public Object getItem(int position) {
			return position;
		}
		public String getConrtyCode(int position){
			String string;
			try {
				string = arrayCantry.getString(position);
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
			return string;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public int getPositionByName(String CountryName){
			for (int i = 0; i < this.arrayCantry.length(); i++) {
				try {
					if (CountryName.equals(this.arrayCantry.getString(i))) {
						return i;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return -1;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
			    // if it's not recycled, initialize some attributes
			    convertView = new TextView(parent.getContext());
			}
			((TextView)convertView).setTextColor(Color.BLACK);
			((TextView)convertView).setTextSize(14);
			// The map is null only in the no-states case, where the single row shows the
			// placeholder.
			if (countresObj != null){
				String category = null;
				try {
					category = countresObj.getString(arrayCantry.getString(position));	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((TextView)convertView).setText(category);
			}
			else {
				((TextView)convertView).setText(parent.getContext().getString(
						R.string.account_not_need_for_contr));
			}
			return convertView;
		}
		
		/**
		 * Bubble sort by code, ignoring case, that stops after the first pass with no swap. For
		 * example, ["tx","AL","ca"] becomes ["AL","tx","ca"] and then ["AL","ca","tx"] in the
		 * first pass. The second pass makes no swap and returns.
		 */
		public void sort(){
			   int n = arrayCantry.length() - 1 ;
			   String item;
			   String nextItem;
					  // Each pass carries the largest remaining code to the end, so the next pass
					  // stops one slot earlier.
					  for (int m=n; m>0; m--){
						 boolean same=true; 
							   for (int j=0; j<m; j++) {
								 try {
								    item = this.arrayCantry.getString(j);
									nextItem =  this.arrayCantry.getString(j+1);
		                             if (item.compareToIgnoreCase(nextItem) > 0) {
		                              	this.arrayCantry.put(j,nextItem);
		                                this.arrayCantry.put(j+1, item);
							   			same=false;
								         }
								 } catch (JSONException e) {
									e.printStackTrace();
								 }
		                           }
								if (same)
									return;
					   }
	   
		}
	}
}
