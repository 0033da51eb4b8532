/*
 * Shows one catalog product's details and lets the user try, buy, install, uninstall or switch
 * auto-renew for it. onCreate finds the product JSON from the intent extras, reads price, trial
 * length and related category names from the catalog JSON, and then set_available_buttons chooses
 * the visible buttons from the product's integer flags and from the installed component and its
 * license. Every network call reports back through a Handler field, and these handlers share one
 * progress dialog. They merge any returned "product" fields into the same product object, then
 * refresh the buttons, finish, or ask for login again. When a token has expired, the handler
 * clears it and clicks the same button again in code, so that button's empty-token branch opens
 * the login window.
 */
package zalnorix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.NetProcess;
import zalnorix.bll.Work_Json;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.bll.lancher.ComponetLicense;
import zalnorix.bll.lancher.IndirectComponent;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.medical.views.R;

/**
 * Runs inside a parent activity. Dialogs, toasts and the progress dialog use getParent() as their
 * context, and the check button and a successful trial reach two levels up to a
 * LancherTabActivity.
 */
public class DetailBayActivity extends BaseChildActivity {

	/**
	 * Starts as the "prod_name" extra and is replaced by the product's "name" once the record is
	 * found. get_related_categories matches catalog entries against its trimmed value.
	 */
	private String prod_name = ""; 
	/**
	 * Category names filled in by get_related_categories. When the list is empty,
	 * set_available_buttons hides the related-categories button.
	 */
	private ArrayList<String> rel_categories = new ArrayList<String>();
	/**
	 * The "catalog" object read by get_related_categories. The related-categories dialog uses it
	 * later to map a chosen name back to its id.
	 */
	private JSONObject cat = null; 
	/**
	 * Price text copied from the matching catalog entry and appended to the buy button label. It
	 * stays empty if no catalog entry matches.
	 */
	private String price = "";
	private String prod_id = "";
	/**
	 * The product record that every getState flag is read from. Server responses are merged into
	 * it key by key, and set_available_buttons writes "is-managed" into it.
	 */
	private JSONObject product = null;
	private String trial_length = "";	
	/**
	 * License for this product's pdav-uniqueid, taken from ComponentFactory. The managed-product
	 * branch of set_available_buttons needs it to be non-null.
	 */
	private ComponetLicense productCLic;
	/**
	 * Receives the parsed trial response as msg.what 1. obj is null when the body could not be
	 * parsed as JSON.
	 */
	public Handler handler_try_product = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
			dialogprogress.dismiss();

			if(msg.what == 1)
			{
				JSONObject tryJson = (JSONObject)msg.obj;
				if (CatalogContainer.IsSucuses(tryJson))
				{
					try {

						// Copies each top-level key of the returned "product" into product,
						// overwriting existing values. The flags then reflect the trial before the
						// buttons are rebuilt.
						JSONObject productCome = tryJson.getJSONObject("product");
						JSONArray namesofProduct = productCome.names();
						for(int i = 0; i <namesofProduct.length(); i++)
						{
							product.put(namesofProduct.getString(i), productCome.get(namesofProduct.getString(i)));
						}
						set_available_buttons();
						((LancherTabActivity)(DetailBayActivity.this.getParent().getParent())).startUpdateActivity(1);
					
						finish();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(tryJson == null)
				{
					// the answer was no JSON
					DialogHelper.showErrorWindow(getParent(), getString(R.string.error_try_product), getString(R.string.dialog_button_close));
				}else
				{
					
					try {
						// On an expired token, clears the stored token and runs the try click
						// again, which sends the trial request once more.
						if(tryJson.getJSONObject("error").getString("type").equals("authen-token-expired"))
									{
										
							 AccountClass.getInstance(getParent()).setAuthen_token("");
							
							((Button)findViewById(R.id.tryy)).performClick();
										
									}
						else {
							DialogHelper.showErrorWindow(getParent(), getString(R.string.error_try_product)+tryJson.getJSONObject("error").getString("description"), getString(R.string.dialog_button_close));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			
	    }
	};
	
	/**
	 * Result of a login window opened by the buy or install button. arg1 1 means obj carries the
	 * new token. arg1 0 means obj is a JSON error whose error.details is shown.
	 */
	final Handler  handlerOnAuthenticate = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	dialogprogress.dismiss();
			  if(msg.obj!= null)
			  {
				  if(msg.arg1 == 1) 
				  {
					// The token must be stored before the click below, so that the buy listener
					// takes its non-empty-token branch and calls buyProduct.
					AccountClass.getInstance(getParent()).setAuthen_token(msg.obj.toString());
					
					 ((Button)findViewById(R.id.buy)).performClick();
					
					  Toast.makeText(getParent(), getString(R.string.product_mas_authenticate_secuses), Toast.LENGTH_LONG).show();
				  }else if(msg.arg1 == 0)
				  {
					  JSONObject error = (JSONObject)msg.obj;
						try {
							DialogHelper.showErrorWindow(getParent(), error.getJSONObject("error").getString("details"), getString(R.string.dialog_button_close));
						} catch (JSONException e) {
							e.printStackTrace();
						}
				  }
			  }
	    }
	};
	/**
	 * Result of buyProduct, sent by both the buy and the install buttons. obj is the parsed JSON
	 * or null.
	 */
	public Handler handlerBuyProject = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		
			JSONObject buyResaltJson = (JSONObject) msg.obj;
			dialogprogress.dismiss();
			Log.e("handlerBuyProject", "Succussed buy" +  buyResaltJson);
			if (CatalogContainer.IsSucuses(buyResaltJson))
			{
				
				try {

					// Merges the purchased product's fields into product, then posts to
					// showBaySucussesDialog to show the purchase-complete message.
					JSONObject productCome = buyResaltJson.getJSONObject("product");
					JSONArray namesofProduct = productCome.names();
					for(int i = 0; i <namesofProduct.length(); i++)
					{
						product.put(namesofProduct.getString(i), productCome.get(namesofProduct.getString(i)));
					}
						
					showBaySucussesDialog.sendEmptyMessage(0);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (buyResaltJson == null) {
				// the answer was no JSON
				DialogHelper.showErrorWindow(getParent(), getString(R.string.error_try_product), getString(R.string.dialog_button_close));
			}
			else {
				
				
				try {
					// Logs every field of the error object at verbose level before the error is
					// handled.
					JSONArray namas =  buyResaltJson.getJSONObject("error").names();
					for(int i = 0; i<namas.length(); i++)
					{
						
						try {
							Log.v(namas.getString(i),buyResaltJson.getJSONObject("error").getString(namas.getString(i)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// An expired token opens the expiry dialog, whose callback is
					// handlerOnShowErrorBay. Any other error is turned into a message by
					// getErrorMessageOfBay.
					if  ( buyResaltJson.getJSONObject("error").getString("type").equals("authen-token-expired") )
					{
						DialogHelper.showErrorAuthenTokenExpired(getString(R.string.catalog_title_Authentication_Expired),
								getString(R.string.catalog_msg_Please_login_again), getParent(), handlerOnShowErrorBay);
						
						return;
					}
					DialogHelper.showErrorWindow(getParent(),	CatalogContainer.getInstance(getParent()).getErrorMessageOfBay(buyResaltJson.getJSONObject("error")), getString(R.string.dialog_button_close));
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		}
	};
	/**
	 * Clears the token and clicks buy. The buy listener then finds an empty token and opens the
	 * login window, and handlerOnAuthenticate clicks buy again after a successful login.
	 */
	public final Handler handlerOnShowErrorBay = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			 
			 AccountClass.getInstance(getParent()).setAuthen_token("");
				
			((Button)findViewById(R.id.buy)).performClick();
		}
		};
		public Handler showBaySucussesDialog = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	DialogHelper.ShowMessagePurcaseComplite(getParent(),PurcaseComplite);
		    }
		};
	/**
	 * Callback of the purchase-complete message. Only what 0 closes this screen.
	 */
	Handler PurcaseComplite = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	
			if(msg.what == 0)
			{
				finish();
			}
	    }
	};
	/**
	 * Posted by the uninstall thread, so that the dismissal and the button refresh run on the
	 * handler's thread. component is null by then, so set_available_buttons records is-managed 0.
	 */
	Handler handlerFinishUninstall = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	dialogprogress.dismiss();
			ComponentFactory.getInstance();
	    	set_available_buttons();
	    	Toast.makeText(getParent(), getString(R.string.product_button_uninstal_secusses), Toast.LENGTH_SHORT).show();
	    }
	};
	/**
	 * The single progress dialog shared by all requests. Each click path shows it and the handlers
	 * dismiss it. It is created in onCreate, so every handler depends on onCreate having run.
	 */
	private ProgressDialog dialogprogress = null;
	/**
	 * Requested auto-renew value, set first by AutoRenewProduct. handlerOnAutoRenew reads it to
	 * write "is-auto-renewed" and previous_state, and the re-login handlers read it to retry the
	 * same request.
	 */
	private boolean Autorenew = false;
	/**
	 * Spinner position last treated as accepted: 0 means auto-renew is on and 1 means it is off.
	 */
	private int previous_state;
	/**
	 * Installed component for the product's pdav-uniqueid, or null when none is installed.
	 * set_available_buttons sets it and the uninstall thread clears it.
	 */
	private Component component = null;
	/**
	 * A renew request goes out only when the position differs from previous_state and
	 * change_spinner_state is true. Positions set by code, and changes the server accepts, are
	 * mirrored into previous_state; others are made while the flag is false, so they are not taken
	 * as user choices.
	 */
	AdapterView.OnItemSelectedListener spinerLisener = new AdapterView.OnItemSelectedListener() {
	    @Override
	    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
		    long arg3) {

		// When offline, shows a connection error and sends no request.
		if(ApplicationPDB.getInstance(getParent()).isNetworkAvailable())
		{
			Log.e("OnItemSelectedListener", "onItemSelected  position = " + arg2);
			int current_state = previous_state;
			if(current_state == arg2)
			{
				Log.e("OLD", "onItemSelected  position = " + arg2);
			}
			else
			{
				Log.e("NEW state", "state" + arg2);
					if (change_spinner_state)
					{
						Log.e("call autorenew", "autorenew" + arg2);
						// For example, with previous_state 1 (off) and the user picking position
						// 0, AutoRenewProduct(true) starts the on request. Positions other than 0
						// and 1 do nothing.
						if(arg2 == 0 && arg2 != previous_state)
						{
							AutoRenewProduct(true);
						}
						else if(arg2 == 1 && arg2 != previous_state)
						{
							AutoRenewProduct(false);
						}
					}
				
				
			}
		}
		else
		{
			DialogHelper.showErrorWindow(getParent(), getString(R.string.error_connection), getString(R.string.dialog_button_close));
			dialogprogress.dismiss();
		}
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> arg0) {

	    }

	};
	/**
	 * Result of the auto-renew confirmation dialog. Only what 0, meaning confirmed, sends
	 * autrenewSetProduct with the autoRenew field, and the reply goes to handlerOnAutoRenew.
	 */
	Handler AutorenewClick = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	   
			if(msg.what == 0)
			{
				String productId;
				try {
					productId = product.getString("id");
					CatalogContainer.getInstance(getParent()).autrenewSetProduct(productId, autoRenew,  handlerOnAutoRenew);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}    		
	    }
	};
	/**
	 * Result of a login window opened by AutoRenewProduct. On success it stores the token and
	 * repeats the pending request, which now goes on to the confirmation dialog. On failure it
	 * shows the details with a retry window and returns the spinner to the stored state.
	 */
	final Handler handlerAuthenticateForRenew = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
			dialogprogress.dismiss();
	    	if(msg.obj!= null)
			  {
				  if(msg.arg1 == 1) 
				  {
					  AccountClass.getInstance(getParent()).setAuthen_token(msg.obj.toString());
					  AutoRenewProduct(Autorenew);
					  Toast.makeText(getParent(), getString(R.string.product_mas_authenticate_secuses), Toast.LENGTH_LONG).show();
				  }else if(msg.arg1 == 0)
				  {
					  JSONObject error = (JSONObject)msg.obj;
						try {
							DialogHelper.showErrorWithRetryWindow(getParent(), error.getJSONObject("error").getString("details"), null);
							setAutoRenewState();
						} catch (JSONException e) {
							e.printStackTrace();
						}
				  }
			  }
	    }
	};
	/**
	 * Value sent to the server by AutorenewClick, set by showDialogAutoRenew. In the shown flows
	 * it always equals Autorenew at send time.
	 */
	boolean autoRenew;
	
	/**
	 * Reply to autrenewSetProduct. On success the product's "is-auto-renewed" becomes 1 or 0 from
	 * Autorenew.
	 */
	final Handler handlerOnAutoRenew = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {

				dialogprogress.dismiss();
			  if(msg.obj!= null)
			  {
				  		JSONObject rezultOnRenew = (JSONObject)msg.obj;
						if(CatalogContainer.IsSucuses(rezultOnRenew))
						{
							try {
								if(Autorenew)
								{
									product.put("is-auto-renewed", 1);
								}
								else
								{
									product.put("is-auto-renewed", 0);									
								}
								// The accepted position is the one a later change is measured from.
								previous_state = Autorenew ? 0 : 1;
							} catch (JSONException e) {
								Log.e("error", e.getMessage());
								e.printStackTrace();
							}
							
						}
						else {
							JSONObject error = (JSONObject)msg.obj;
							try {
								// An expired token hands off to the expiry dialog and returns here
								// without resetting the spinner. Other errors show error.details
								// and move the spinner back to the stored state.
								if(error.getJSONObject("error").getString("type").equals("authen-token-expired"))
								{
									
									DialogHelper.showErrorAuthenTokenExpired(getString(R.string.catalog_title_Authentication_Expired), 
											getString(R.string.catalog_msg_Please_login_again), getParent(), handlerOnShowErrorAutoRenew);
									return;
								}
								
								DialogHelper.showErrorWindow(getParent(), error.getJSONObject("error").getString("details"), getString(R.string.dialog_button_close));
								setAutoRenewState();
								Log.e("NO renew", "no renew");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						}
				
			  }
	    }
	};
	/**
	 * Callback of the auto-renew expiry dialog. Clearing the token first makes AutoRenewProduct
	 * open a login window wired to handlerAuthenticateForRenew.
	 */
	public final Handler handlerOnShowErrorAutoRenew = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			 AccountClass.getInstance(getParent()).setAuthen_token("");
				
			 AutoRenewProduct(Autorenew);
			 
			 DialogHelper.showAuthenticateWindow(getParent(),AccountClass.getInstance(getParent()).getEmail(), null ,dialog_back_pressed, null, inter_error);
			 
			 // Shows the stored auto-renew state on the spinner until a renewal is accepted.
			 setAutoRenewState();
			 
		}
		};
		/**
		 * Called when the user dismisses a login window. what 0 also returns the spinner to the
		 * stored state, and the progress dialog is dismissed in every case.
		 */
		public final Handler dialog_back_pressed = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
			if(msg.what == 0)
			{
				setAutoRenewState();
			}
			
			dialogprogress.dismiss();
		    }
		};
		/**
		 * Called by the login window when it needs an account. Only what 0 dismisses the progress
		 * dialog.
		 */
		public final Handler need_account = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	
		    	if(msg.what == 0)
		    	{
		    		dialogprogress.dismiss();
		    	}
		    	
		    	
		    }
		};
		/**
		 * Request failure callback; the trial request passes its error string as obj. A non-null
		 * obj shows a bad-request error, and the progress dialog is dismissed either way.
		 */
		final Handler  inter_error = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
			  if(msg.obj!= null)
			  {
				  DialogHelper.showErrorWindow(getParent(), getString(R.string.dialog_bad_request), getString(R.string.dialog_button_close));	
			  }
			  dialogprogress.dismiss();
		    }
		};       
	/**
	 * Cleared only while setAutoRenewState changes the spinner, so the listener does not treat
	 * those changes as user choices.
	 */
	private boolean change_spinner_state = true; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the layout through the parent's inflater. The root view is made focusable in
		// touch mode and asked to take focus.
		View viewToLoad = LayoutInflater.from(getParent()).inflate(R.layout.lancher_product_detail_buy, null);
		viewToLoad.setFocusableInTouchMode(true);
		setContentView(viewToLoad);
	     viewToLoad.requestFocus();
		
	    // The progress dialog is built on the parent and made non-cancelable, so the back key does
	    // not close it while a request is running.
	    dialogprogress = new ProgressDialog(getParent()); 
	    dialogprogress.setCancelable(false);
	    // Swallow the search key while the progress dialog is shown
	    dialogprogress.setOnKeyListener(new DialogInterface.OnKeyListener() {

	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {   
	            		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {      
	                        return true;
	                    } 
	                return false;
	            }
	    });
	    dialogprogress.setMessage(getString(R.string.dialog_msg_load));
	    
	    
	    

	   // The listener is attached before the spinner is set to 1 (off). previous_state is set to
	   // match, so the first callback is not treated as a change. set_available_buttons later
	   // aligns both with the product.
	   Spinner spinerAutorenew = (Spinner)findViewById(R.id.spinnerAutorenew);
	    spinerAutorenew.setOnItemSelectedListener(spinerLisener);
	    spinerAutorenew.setSelection(1);
	    previous_state = 1;
	    
	    // The extras must be present, because prod_name is read from them whichever lookup path is
	    // taken.
	    final Bundle extras = getIntent().getExtras();
	    
	    prod_name = extras.getString("prod_name");
	    if(extras.containsKey("pdav-uniqueid"))
	    {
	    	// If the product is not yet known by id, the product list is fetched with the progress
	    	// dialog shown. The callback then repeats the lookup and does the same title, category
	    	// and button setup as the path below.
	    	product = Work_Json.getProductById(extras.getString("pdav-uniqueid"));
	    	if(product == null)
	    	{
	    		 dialogprogress.show();
				Work_Json.getJSONProducts( new Handler() { 
	 			    @Override
	 			    public void handleMessage(Message msg) { 
		 			    	dialogprogress.dismiss();
		 			    	product = Work_Json.getProductById(extras.getString("pdav-uniqueid"));
		 			    	 
		 			    	if(product != null)
		 			    	{
		 			    		 try {
									prod_name = product.getString("name");
								} catch (JSONException e) {
									e.printStackTrace();
								}
			        			 setTitle("Title details"); 
			        			 TextView prod = (TextView)findViewById(R.id.title_charge); 
			        			 prod.setText(prod_name.toString());
			        			 
	 		 			       	 // Categories are read before the buttons, because
	 		 			       	 // set_available_buttons uses price, trial_length and
	 		 			       	 // rel_categories.
	 		 			       	 get_related_categories();
	 		 			         set_available_buttons(); 
		 			    	}
		        			
	 		 			    	
	 			    } 
	 			    }, this.getParent());
			}
			else if(product == null)
			{

				 try {
					prod_name = product.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    }else
	    {
	    	// Without an id extra, the product is looked up by the name given in the extras.
	    	product = Work_Json.getProductByName(prod_name);
	    }
	   
	    // Runs when the record is found right away. Its "name" replaces the extra before the
	    // catalog lookup matches on it.
	    if(product != null)
	    {
	    	try {
					prod_name = product.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	Log.v("Prod", prod_name);
	    	 setTitle("Title details"); 
			 TextView prod = (TextView)findViewById(R.id.title_charge); 
			 prod.setText(prod_name.toString());
		    
		    
		 get_related_categories();
	    	
	     set_available_buttons();
	    }
	    
	}
	
	
	 @Override
    protected void onDestroy()
    {
	    // Dismisses the shared progress dialog so it does not stay open after the activity is
	    // destroyed.
	    this.dialogprogress.dismiss();
    	super.onDestroy();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
   
    
   
    @Override
    public boolean onSearchRequested() {
    	// Search is handled by the parent activity.
    	return this.getParent().onSearchRequested();
    }
	
	
	/**
	 * Buy click handler, also re-run in code by the login and expiry handlers. With no token it
	 * opens the login window, and with a token it calls buyProduct for the product's "id".
	 */
	OnClickListener Button_buy_onClickListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			
			if(ApplicationPDB.getInstance(getParent()).isNetworkAvailable())
			{
				
				if(AccountClass.getInstance(getParent()).getAuthen_token().equals(""))
	    		{
	    			dialogprogress.show();
					dialogprogress.setCancelable(false);
					// Marks that a login is pending. The check below then leaves the progress
					// dialog showing under the login window.
					AccountClass.getInstance(getParent()).set_Was_error(1);
					DialogHelper.showAuthenticateWindow(getParent(),AccountClass.getInstance(getParent()).getEmail(), handlerOnAuthenticate ,dialog_back_pressed, need_account, inter_error);
				}else
				{
					dialogprogress.show();
						dialogprogress.setCancelable(false);
						try{
							String productId = product.getString("id");
							CatalogContainer.getInstance(getParent()).buyProduct(productId, handlerBuyProject);	
						}catch(Exception e)
						{
							e.printStackTrace();
						}
				}
				// Dismisses the progress dialog at once only when no login is pending. When the
				// token is empty, set_Was_error(1) above makes this check false.
				if(AccountClass.getInstance(getParent()).get_Was_error() == 0)
					dialogprogress.dismiss();
			}else
			{
				DialogHelper.showErrorWindow(getParent(), getString(R.string.error_connection), getString(R.string.dialog_button_close));
				dialogprogress.dismiss();
			}
		}
		
	};
    
	/**
	 * Rebuilds button visibility, labels and click listeners from product, component and license.
	 * It runs from onCreate, after a trial succeeds and after an uninstall. setOnClickListener
	 * replaces the previous listeners, and those listeners read the fields when clicked, not when
	 * attached.
	 */
	private void set_available_buttons()
	{
		try {
			// Both lookups use the product's "pdav-uniqueid". A missing key leaves the previous
			// component and license in place.
			component = ComponentFactory.getInstance().IsComponentInstall(product.getString("pdav-uniqueid"));
			productCLic = ComponentFactory.getInstance().getComponetLicense(product.getString("pdav-uniqueid"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	    if(component!= null)
	    {
		    try {
				product.put("is-managed", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    else
	    {
	    	try {
				product.put("is-managed", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
		Button pricebtn = (Button)findViewById(R.id.buy);
		Button trybtn = (Button)findViewById(R.id.tryy);
		Button inst_btn = (Button)findViewById(R.id.Install);
		Button uninst_btn = (Button)findViewById(R.id.UnInstall);
		Button about_btn = (Button)findViewById(R.id.about);
		Button license_btn = (Button)findViewById(R.id.license_button);
		Button desc_btn = (Button)findViewById(R.id.describe_button);
		Button discl_btn = (Button)findViewById(R.id.disclaimer);
		Button showrel = (Button)findViewById(R.id.showd);
		
	
		
		if(rel_categories.isEmpty()){
			showrel.setVisibility(View.GONE);
		}else{
			showrel.setVisibility(View.VISIBLE);
		}
		 // The label is the buy string plus the price, for example "<buy> 9.99" when the catalog
		 // price is "9.99".
		 pricebtn.setText(getString(R.string.product_text_buy)+" " +  price);
		if(getState("trial-available")){
			trybtn.setVisibility(View.VISIBLE);
			// For example, trial_length "30" gives "<Try for> 30 <days>". The check button is
			// hidden while a trial is offered.
			trybtn.setText(getString(R.string.product_button_Try_for)+" " + trial_length + " " +  getString(R.string.product_button_Try_for_days));
			((Button)findViewById(R.id.check)).setVisibility(View.GONE);
		}else{
			trybtn.setVisibility(View.GONE);
		}
		
		// A free product shows only the install button, which hides try and buy even when a trial
		// flag is set.
		if(getState("is-free")){
			trybtn.setVisibility(View.GONE);
			inst_btn.setText(R.string.product_button_install);
			inst_btn.setVisibility(View.VISIBLE);
			pricebtn.setVisibility(View.GONE);
		}
		
		// An enabled product that is not installed with a license shows the check button instead.
		if(getState("enabled"))
		{ 
			if(getState("is-managed") && productCLic!=null)
			{
				trybtn.setVisibility(View.GONE);
				uninst_btn.setVisibility(View.VISIBLE);
				license_btn.setVisibility(View.VISIBLE);
				desc_btn.setVisibility(View.VISIBLE);
				
				
				
				// The license counts as finished when zero or fewer days remain. Uninstall, about,
				// disclaimer and license are then hidden, and buy becomes "renew for <price>".
				boolean isLicenesFinish = isLicenesFinish(productCLic.expirationDate);
				try {
					if(isLicenesFinish)
					{
						 uninst_btn.setVisibility(View.GONE); 
						 about_btn.setVisibility(View.GONE);
						 discl_btn.setVisibility(View.GONE);
						 license_btn.setVisibility(View.GONE);
						 pricebtn.setVisibility(View.VISIBLE);
						 pricebtn.setText(getString(R.string.product_button_renew_for)+" " + product.getString("price"));
					}
					
					// The "subexp" license type labels the description button with the parsed
					// "license-expires-on" date. The "trial" type labels it with the days left on
					// the license.
					if(product.getString("license-type").equals("subexp"))
					{
						desc_btn.setText(getString(R.string.product_button_subscribe_sxpiers)+ " " +getDate(product.getString("license-expires-on")).toLocaleString());
					}
					
					if(product.getString("license-type").equals("trial"))
					{
						if(component!= null)
						{
							desc_btn.setText(getTrialExpiriesDays(((IndirectComponent)component).getComponentLicense().expirationDate));
						}else
						{
							desc_btn.setText(getTrialExpiriesDays(productCLic.expirationDate));
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
						
				if(component!= null )
				{
					
					uninst_btn.setVisibility(View.VISIBLE);
					
					// The about button depends on the component's about text, and only when the
					// component's class is exactly IndirectComponent.
					if (component.getClass().getName().equals( IndirectComponent.class.getName())) {
					
						if(((IndirectComponent)component).getAbout().length()>0)
							about_btn.setVisibility(View.VISIBLE);
						else  about_btn.setVisibility(View.GONE);
					}
					
					if(((IndirectComponent)component).getDisclaimer().length()>0)
						discl_btn.setVisibility(View.VISIBLE);
				}
				Spinner spinerAutorenew = (Spinner)findViewById(R.id.spinnerAutorenew);
				
				// When renewal-available is set, the spinner and previous_state are set together to
				// is-auto-renewed (0 on, 1 off), so the listener treats this position as unchanged.
				if(getState("renewal-available"))
				{
					try {
						((Button)findViewById(R.id.buy)).setText(getString(R.string.product_button_renew_for)+ " " + product.getString("price"));
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					((LinearLayout)findViewById(R.id.RelativeLayoutAutoRenew)).setVisibility(View.VISIBLE);
					// For example, is-auto-renewed 1 gives previous_state 0 and spinner position
					// 0.
					previous_state = getState("is-auto-renewed") ? 0 : 1;
					spinerAutorenew.setSelection(previous_state);
				}
				else {
					// Without renewal, the spinner is put back to off with previous_state in step.
					spinerAutorenew.setSelection(1);
					previous_state = 1;
				}
			
				
			}else
			{
				
				((Button)findViewById(R.id.check)).setVisibility(View.VISIBLE);
			}
	    	
		}
		

		
		about_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				DialogHelper.ShowContentInDialogBox(((IndirectComponent)component).getAbout(), getString(R.string.product_button_About), getParent());
			}
				
				
		});
		
		
		discl_btn.setOnClickListener(new OnClickListener(){
			

			@Override
			public void onClick(View arg0) {
				DialogHelper.ShowContentInDialogBox(((IndirectComponent)component).getDisclaimer(), getString(R.string.product_button_Disclaimer), getParent());
				
			}
			
			
		});
		

		license_btn.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				DialogHelper.ShowContentInDialogBox(((IndirectComponent)component).getLicensetext(), getString(R.string.product_button_License), getParent());
				
			}
		});
		
		
		// Trial click handler. The progress dialog is shown before the network check and is
		// dismissed when offline.
		trybtn.setOnClickListener(new OnClickListener(){
			

			@Override
			public void onClick(View arg0) {

				dialogprogress.show();
				if(ApplicationPDB.getInstance(getParent()).isNetworkAvailable())
				{
						try {
							Log.e("CODE_PRODUCT", prod_id);
							// A request is sent only when "trial-available" is 1.
							if(product.getInt("trial-available") == 1)
							{	
							
								ClientServerFactory clientFactory = new ClientServerFactory();
								clientFactory.sendRequest(NetProcess.getInstance(getParent()).TryProduct(product.getString("id")), new ResponseListener() {
									
									@Override
									public void onResponseReceivedSuccess(InputStream streamResult) {
										// The stream is read into a string and parsed. If reading
										// or parsing fails, json stays null, and
										// handler_try_product still receives what 1 and shows its
										// no-JSON error.
										String result = "";
										try {
											result = ClientServerFactory.getJsonFromInputStream(streamResult);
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
										msg.obj = json;
										msg.what = 1;
										handler_try_product.sendMessage(msg);
									}
									
									@Override
									public void onResponseReceivedError(String errorMessage) {
										Message msg = new Message();
										msg.obj = errorMessage;
										inter_error.sendMessage(msg);
										
									}
								});
							}
							else if(product.getInt("is-auto-renewed") == 1)
								{
									
									Toast.makeText(DetailBayActivity.this, "is-auto-renewed",Toast.LENGTH_LONG);
								}
							
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
			
				}else
				{
					DialogHelper.showErrorWindow(getParent(), getString(R.string.error_connection), getString(R.string.dialog_button_close));
					dialogprogress.dismiss();
				}
			}
			
		});

		pricebtn.setOnClickListener(Button_buy_onClickListener); 
		
		// Uninstall click handler. Removal runs on a new thread, which clears component before
		// posting to handlerFinishUninstall.
		uninst_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				if(component !=null)
				{
					dialogprogress.show();
					new Thread(new Runnable() {			
						@Override
						public void run() {
							ComponentFactory.getInstance().removeComponent(component.UniqueID);
							component = null;
							handlerFinishUninstall.sendEmptyMessage(0);
						}
					}).start();
				}
				else
				{
					// Without an installed component, it goes back and rebuilds the buttons.
					onBackPressed();
					set_available_buttons();
				}
				// Whichever branch ran, these buttons are hidden right after the click, before the
				// removal finishes.
				uninst_btn.setVisibility(View.GONE);
				license_btn.setVisibility(View.GONE);
				discl_btn.setVisibility(View.GONE); 
				about_btn.setVisibility(View.GONE);
				desc_btn.setVisibility(View.GONE);
			}
			
		});

		// Install click handler. It follows the same login-or-buyProduct path as buy, with the
		// result going to handlerBuyProject.
		inst_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(ApplicationPDB.getInstance(getParent()).isNetworkAvailable())
				{
					if(AccountClass.getInstance(getParent()).getAuthen_token().equals(""))
		    		{
		    			dialogprogress.show();
						DialogHelper.showAuthenticateWindow(getParent(),AccountClass.getInstance(getParent()).getEmail(), handlerOnAuthenticate ,dialog_back_pressed, need_account, inter_error);
		    			
						Toast.makeText(getParent(),"Please  first authenticating", Toast.LENGTH_SHORT).show();
					}
		    		else
		    		{
			    
		    			dialogprogress.show();
							try {
								String productId = product.getString("id");
								CatalogContainer.getInstance(getParent()).buyProduct(productId, handlerBuyProject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
		    		}
				}else
				{
					DialogHelper.showErrorWindow(getParent(), getString(R.string.error_connection), getString(R.string.dialog_button_close));
					dialogprogress.dismiss();
				}
			}
			
		});
		// Asks the tab activity to start its update activity with argument 1.
		Button check = (Button)findViewById(R.id.check);
		check.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((LancherTabActivity)(DetailBayActivity.this.getParent().getParent())).startUpdateActivity(1);
				
			}
			
		});
		showrel.setOnClickListener(new OnClickListener(){


			@Override
			
			public void onClick(View v) {
				// Copies the related category names into an array for the list dialog.
				String[] dialog_items = new String[rel_categories.size()];
				for(int i = 0; i<rel_categories.size(); i++)
				{
					dialog_items[i] = rel_categories.get(i).toString();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle(R.string.product_button_Related_Categories);
				builder.setItems(dialog_items, new DialogInterface.OnClickListener(){
					   public void onClick(DialogInterface dialog, int item) {
					    String id_category="";
						try {
							// Maps the chosen name back to an id by scanning the catalog
							// categories. The last match wins, and if nothing matches an empty id
							// is passed to CatalogProductActivity.
							JSONArray jArray = cat.getJSONArray("categories");
						
						for (int i=0; i < jArray.length(); i++)
						{
							JSONObject jsonObject = jArray.getJSONObject(i);
							if(jsonObject.get("name").equals(dialog_items[item])){
								id_category = jsonObject.getString("id");
							}
						}
					
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(DetailBayActivity.this,CatalogProductActivity.class);
						intent.putExtra("CategoryID",id_category  );
						
						intent.putExtra("name_category",dialog_items[item]  );
						
						startActivity(intent);
					   }
					});
				builder.setCancelable(true);
				AlertDialog alert = builder.create();
				alert.show();
				
			}
			
			
		});
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, rel_categories);
 		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
	}
	
	/**
	 * Returns true only when the key holds the integer 1. A value of 0 or 2, a missing key, or a
	 * value getInt cannot read all give false, and the exception is only printed.
	 */
	private boolean getState (String valueName)
	{
		boolean bls = false;
		try {
			if(product.getInt(valueName) == 1)
				bls = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bls;
	}
	/**
	 * Loads the catalog JSON from the products URL. For each product whose "name" equals the
	 * trimmed prod_name, it copies price, id and trial-length and appends the names of its
	 * categories.
	 */
	private void get_related_categories()
	{
		try {
			cat = Work_Json.get_json(NetProcess.getInstance(getParent()).getProductsUrl().toString()).getJSONObject("catalog");
			JSONArray jArray = cat.getJSONArray("products");
			for (int i=0; i < jArray.length(); i++)
			{
				JSONObject jsonObject = jArray.getJSONObject(i);
				if(jsonObject.get("name").equals(prod_name.trim())){
					price = jsonObject.getString("price");
					prod_id = jsonObject.getString("id");
					trial_length = jsonObject.getString("trial-length");
					// Each entry is a category id looked up in the catalog's "categories". For
					// example, ids ["3","7"] append those two names in that order.
					JSONArray jArray2 = jsonObject.getJSONArray("categories");
					for(int j=0; j<jArray2.length();j++)
					{
						Log.v("ID_CAT", jArray2.getString(j));
						// The catalog is loaded again for each category id. The list is only
						// appended to, never cleared, so each call adds to the names already
						// there.
						JSONArray jArraycat = Work_Json.get_json(NetProcess.getInstance(getParent()).getProductsUrl().toString()).getJSONObject("catalog").getJSONArray("categories");
						for(int k =0; k <jArraycat.length();k++)
						{
							JSONObject jsonObjectcat = jArraycat.getJSONObject(k);
							if(jsonObjectcat.getString("id").equals(jArray2.getString(j)))
							{									
								rel_categories.add((String) jsonObjectcat.get("name"));
								Log.v("CAT", jsonObjectcat.getString("name"));
							}
						}
					}
				}
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 						
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}
	

    /**
     * Counts days from the server date, or the device date if there is none, to the expiry. For
     * example, 5 gives "<expires in> 5 days", while 0 or fewer gives the expired text.
     */
    private String getTrialExpiriesDays(Date expD) {

            // Calculate number of days left on trial license
            Date fromDate = ApplicationPDB.getInstance(getParent()).getServerDate();

            if(fromDate == null)
            	fromDate = new Date();
            int days = ApplicationPDB.getDaysDistenition(fromDate, expD);

            return days > 0 ? getString(R.string.catalog_button_Trial_expires_in) + " " + days + " days" : getString(R.string.catalog_button_Trial_expired);
    }
    
    /**
     * Parses a timestamp of the form yyyy-MM-ddTHH:mm:ssZ. On a parse error it returns the time at
     * which the method was called.
     */
    private Date getDate(String dateString)
    {
    	Log.v("getDate", dateString);
    	Date returnDate = new Date();

  		DateFormat m_dateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
  		
  		// "Z" is not a zone ID that getTimeZone recognises, so it returns GMT and the time is read
  		// as UTC.
  		m_dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("Z"));
  		
  		Log.v("getDate:returnDate", returnDate.toString());
  		
  		try {
  		       returnDate = m_dateFormat.parse(dateString);
  		}catch(ParseException e){Log.i("Error",e.getMessage());e.printStackTrace();}
  		
  		
  		Log.v("getDate:returnDate", returnDate.toString());
  		return returnDate;
    	
    }
    
    /**
     * Uses the same day count as getTrialExpiriesDays. A result of 0 days already counts as
     * finished.
     */
    private boolean isLicenesFinish(Date expD) {

            Date fromDate = ApplicationPDB.getInstance(getParent()).getServerDate();

            if(fromDate == null)
            	fromDate = new Date();
            int days = ApplicationPDB.getDaysDistenition(fromDate, expD);

            return days <=0 ;
    }
    
    
	/**
	 * Entry point for an auto-renew change. Autorenew is stored first, so the login and expiry
	 * handlers can repeat the same request. With no token it opens the login window, and otherwise
	 * the confirmation dialog.
	 */
	public void AutoRenewProduct(boolean autorenewVal)
	{
		int flag_back_pressed = 0;
		Log.v("AutoRenewProduct", autorenewVal+"");
		Autorenew = autorenewVal;
			
    	if(AccountClass.getInstance(getParent()).getAuthen_token().equals(""))
    	{
    		dialogprogress.show();
    		DialogHelper.showAuthenticateWindow(getParent(),AccountClass.getInstance(getParent()).getEmail(), handlerAuthenticateForRenew ,dialog_back_pressed, null, inter_error);
    		if(flag_back_pressed == 1)
    		{
    			setAutoRenewState();
    		}
    	}else
    	{
    		showDialogAutoRenew(Autorenew);
    	}
	}	
	
	/**
	 * Sets autoRenew for AutorenewClick before showing the confirmation dialog, whose result goes
	 * to AutorenewClick.
	 */
	public void showDialogAutoRenew(boolean autorenewVal)
	{
		autoRenew = autorenewVal;
		DialogHelper.ShowMessageWindowAutoRenew(getParent(),autorenewVal,AutorenewClick );
	}
	
	/**
	 * Dismisses the progress dialog and moves the spinner to the product's stored
	 * "is-auto-renewed" state: 0 for on and 1 for off. The flag is cleared only around these
	 * selections.
	 */
	private void setAutoRenewState() {
		
		dialogprogress.dismiss();
			change_spinner_state = false;
			Spinner spinerAutorenew = (Spinner)findViewById(R.id.spinnerAutorenew);
			if(getState("is-auto-renewed"))
			{
				spinerAutorenew.setSelection(0);
			}
			else {
				spinerAutorenew.setSelection(1);
			}
			change_spinner_state = true;
	}
}
