/*
 * Builds and shows Android dialogs from the app's layout resources, one static method per prompt,
 * and reports the user's choice back to the caller. Each method inflates a layout into a new
 * Dialog, fills its text and button labels, wires the buttons, and calls show(). Button handlers
 * variously dismiss the dialog, send an empty message (what 0) to a caller's Handler, hand control
 * to the caller's own click listener, start a screen through the launcher tab activity, or end the
 * process. The one piece of shared state is a static flag that keeps a second available-updates
 * prompt from being shown while one is open; it is set when such a prompt shows and cleared when
 * it is dismissed. Several methods cast the Context to a specific activity type, so callers must
 * pass the kind the method expects.
 */
package zalnorix.bll;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Random;

import zalnorix.activity.AccountActivity;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.netUpdate.State;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.lancher.activity.ActivityStackPreference;
import zalnorix.lancher.activity.DialogActivity;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.medical.views.R;

public class DialogHelper 
{
	static Dialog dialog_sh; 
	
	/**
	 * The context must be an Activity whose parent is a LancherTabActivity. OK starts the update
	 * activity with argument 1 and then sends 0 to PurcaseComplite, but it does not dismiss this
	 * dialog itself. The other button only dismisses.
	 */
	public static void ShowMessagePurcaseComplite(final Context mContext,final Handler PurcaseComplite)
	{
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
		// requestWindowFeature has to run before setContentView, because Android refuses to change
		// window features once content has been added. The same order is kept in the other methods
		// that hide the title.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lancher_yes_no_dialog);		 
        TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        text.setText(R.string.product_msg_purchase_complite);				
		
		Button dialogButton_ok = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		// Only the yes button gets a new label here; the no button keeps the text from the layout.
		dialogButton_ok.setText(R.string.dialog_button_ok);
		Button dialogButton_no = (Button) dialog.findViewById(R.id.dialog_Button_no);
		
		dialogButton_ok.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				((LancherTabActivity) ((Activity)mContext).getParent()).startUpdateActivity(1);
				PurcaseComplite.sendEmptyMessage(0);				
			}
		});
		
		dialogButton_no.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});		        
		dialog.show();		
	}
	
	/**
	 * Choosing yes ends the whole process with System.exit(0), without dismissing the dialog
	 * first. Choosing no, or cancelling, just closes the dialog and leaves the app running.
	 */
	public static void ShowMessageWindowExit(final Context mContext, String msg)
	{
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lancher_exit_dialog);
        
        TextView tv = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        tv.setText(msg);
        
        Button dialogButton_yes = (Button) dialog.findViewById(R.id.dialog_Button_yes);
        Button dialogButton_no = (Button) dialog.findViewById(R.id.dialog_Button_no);
        
        dialogButton_yes.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{	
		        System.exit(0); 
			}
		});
        
		dialogButton_no.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		// The listener's dialog parameter shadows the outer local, but both refer to this same
		// dialog.
		dialog.setOnCancelListener(new OnCancelListener() 
        {			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				dialog.dismiss();				
			}
		});
		
        dialog.show();
	}
	
	/**
	 * This dialog uses the default theme instead of DialogStyle. Yes cancels the running updates
	 * and sends nothing to the caller. No and back-key cancel both send 0 to no_pressed. Because
	 * dismiss() does not run the cancel listener, the caller gets exactly one message whichever of
	 * those two paths the user takes.
	 */
	public static void ShowMessageWindowCancelUpdates(Context mContext, final Handler no_pressed)
	{
        final Dialog dialog = new Dialog(mContext);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lancher_exit_dialog);
        
        TextView tv = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        tv.setText(mContext.getString(R.string.dialog_msg_cancel_updates));
        
        Button dialogButton_yes = (Button) dialog.findViewById(R.id.dialog_Button_yes);
        Button dialogButton_no = (Button) dialog.findViewById(R.id.dialog_Button_no);
        
        dialogButton_yes.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{	
				// UpdateFactory.getInstance() is not checked for null here, unlike in the
				// available-updates methods below.
				UpdateFactory.getInstance().cancelCurrentUpdates();		        
				dialog.dismiss();
			}
		});
        
		dialogButton_no.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
				no_pressed.sendEmptyMessage(0);
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() 
        {			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				dialog.dismiss();
				no_pressed.sendEmptyMessage(0);
			}
		});
		 
		// The first press of the search key is consumed so it never reaches default handling.
		// Repeats of a held key return false and are passed on.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{	
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{	
				// Only events with repeat count 0 are consumed; repeats return false and get
				// default handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH )
				{ 
				    // Consume the search key
				    if ( event.getRepeatCount() == 0 )
				    {			     
				     return true;
				    }
				}
				return false;							
			}
		});
		
        dialog.show();
	}
		
	/**
	 * A title is set here, so no FEATURE_NO_TITLE is requested. OK only sends 0 to AutorenewClick
	 * and leaves the dialog open, so closing it after the change is up to the caller.
	 */
	public static void ShowMessageWindowAutoRenew(Context mContext, boolean autorenewVal, final Handler AutorenewClick)
	{
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);        
        dialog.setContentView(R.layout.lancher_yes_no_dialog);
        dialog.setTitle(R.string.dialog_renew);
        
        TextView tv_msg = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        // The question ends with the current state. For example, with autorenewVal true the text
        // is the auto-renew message, a space, the "on" string, and then "?".
        String text = mContext.getString(R.string.dialog_msg_auto_renew) + " " 
        		   + ((autorenewVal)?mContext.getString(R.string.dialog_text_on) 
        				            :mContext.getString(R.string.dialog_text_off))  + "?";
        tv_msg.setText(text);
        
        Button dialogButton_ok = (Button) dialog.findViewById(R.id.dialog_Button_yes);
        Button dialogButton_no = (Button) dialog.findViewById(R.id.dialog_Button_no);
        
        dialogButton_ok.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{	
				AutorenewClick.sendEmptyMessage(0);
			}
		});
        
		dialogButton_no.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});	
		
        dialog.show();
	}
	
	/**
	 * A null title removes the title bar altogether. Any other title, including an empty string,
	 * is set as the title, and the title bar stays.
	 */
	public static void ShowMessageWindow(final Context mContext, String title, String message)
	{
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);        
        if (title == null)
        {
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else
        {
        	dialog.setTitle(title);
        }
        dialog.setContentView(R.layout.lancher_one_btn_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        text.setText(message);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
        dialogButton.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();			
			}
		});
        
		dialog.show();
	}
	
	/**
	 * The dialog cannot be cancelled, so the back key does not close it. Its only button dismisses
	 * the dialog and then ends the process.
	 */
	public static void showMessageNoSDCard(final Context mContext)
	{
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);        
        dialog.setContentView(R.layout.lancher_one_btn_dialog);
        dialog.setTitle(R.string.error_no_sdcard_title);
        TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        text.setText(R.string.error_no_sdcard_msg);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
        // The close button is relabelled as a forced restart. What it actually does is call
        // System.exit(0).
        dialogButton.setText(mContext.getString(R.string.dialog_button_Force_restart));
        dialogButton.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				System.exit(0); 				
			}
		});
        dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * The button calls cancel() rather than dismiss(), so it goes down the cancel path, though no
	 * cancel listener is set here.
	 */
	public static void showMessageError(final Context mContext, String title, String msg)
	{
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);        
        dialog.setContentView(R.layout.lancher_one_btn_dialog);
        dialog.setTitle(title);
        TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        text.setText(msg);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
        dialogButton.setText(mContext.getString(R.string.dialog_button_ok));
        dialogButton.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				dialog.cancel();				
			}
		});        
		dialog.show();		
	}
	
	/**
	 * The local dialog_sh shadows the static field of the same name. On OK only okClickListener
	 * runs; this method does not close the dialog then.
	 */
	public static void showPromptAlert(final Context mContext, String title, String message, OnClickListener okClickListener) 
	{
		final Dialog dialog_sh = new Dialog(mContext, R.style.DialogStyle);
		 
		 dialog_sh.setContentView(R.layout.lancher_yes_no_dialog);  
		 dialog_sh.setTitle(title);
		 
		 Button dialog_ok = (Button) dialog_sh.findViewById(R.id.dialog_Button_yes);
		 Button dialog_cancel = (Button) dialog_sh.findViewById(R.id.dialog_Button_no);
		 
		 TextView text = (TextView) dialog_sh.findViewById(R.id.dialog_error_msg);
		 text.setText(message);
		 
		 dialog_ok.setText(R.string.dialog_button_ok);
		 // The no button always cancels the dialog. Only OK is left to the caller's listener.
		 dialog_cancel.setText(R.string.dialog_button_cansel);
		 
		 // The listener receives the clicked button, not the dialog. Because the dialog here is a
		 // local variable, the caller's listener cannot reach it to close it.
		 dialog_ok.setOnClickListener(okClickListener);			

		 dialog_cancel.setOnClickListener(new OnClickListener() 
		 {			
			@Override
			public void onClick(View v) 
			{
				dialog_sh.cancel();				
			}
		});
		 
		 dialog_sh.show();
	}

	/**
	 * oldServer must not be null, because equals is called on it. If the two server names are
	 * equal, the text offers a reset; otherwise it offers a switch from the old name to the new
	 * one. As with showPromptAlert, OK runs only okClickListener, and the dialog stays open on OK.
	 */
	public static void showPromptChangeServer(final Context mContext, String oldServer, String newServer, OnClickListener okClickListener) 
	{
		 final Dialog dialog_sh = new Dialog(mContext, R.style.DialogStyle);   
		 
		 dialog_sh.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog_sh.setContentView(R.layout.lancher_server_change_dialog);		 
		 
		 Button dialog_ok = (Button) dialog_sh.findViewById(R.id.dialog_Button_yes);
		 Button dialog_cancel = (Button) dialog_sh.findViewById(R.id.dialog_Button_no);
		 
		 TextView text = (TextView) dialog_sh.findViewById(R.id.dialog_error_msg);
		 
		 // For example, oldServer "A" and newServer "A" give the Reset wording and buttons.
		 // Passing "A" and "B" gives the Switch wording, which names both servers.
		 if(oldServer.equals(newServer))
		 {
			 String msg = String.format("This will reset %s to it's default settings. All existing %s data will be erresed. Do you wish to continue?", 
					 					 ApplicationPDB.getInstance(mContext).getApplicationName(),
					 					 ApplicationPDB.getInstance(mContext).getApplicationName());
			 text.setText(msg);
			 dialog_ok.setText(mContext.getString(R.string.dialog_button_yes) + ", Reset");
			 dialog_cancel.setText(mContext.getString(R.string.dialog_button_no) + ", Don't Reset");
		 }
		 else
		 {
			 // The format has four placeholders, filled in order: application name, old server,
			 // new server, application name.
			 String msg = String.format("This will reset %s to it's default settings, and it will switch from using the \"%s\" servers to using the \"%s\" servers. All existing %s data will be erresed. Do you wish to continue?", 
					 				     ApplicationPDB.getInstance(mContext).getApplicationName(), oldServer, newServer, ApplicationPDB.getInstance(mContext).getApplicationName());
			 text.setText(msg);
			 dialog_ok.setText(mContext.getString(R.string.dialog_button_yes) + ", Switch");
			 dialog_cancel.setText(mContext.getString(R.string.dialog_button_no) + ", Don't Switch");
		 }
		 dialog_ok.setOnClickListener(okClickListener);

		 dialog_cancel.setOnClickListener(new OnClickListener() 
		 {			
			@Override
			public void onClick(View v) 
			{
				dialog_sh.cancel();				
			}
		});
		 
		 dialog_sh.show();
	}
	
	/**
	 * This flag is true while an available-updates dialog from either
	 * showPromptAvailableUpdatesFromService or showPromptAvailableUpdatesFromLancher is on screen.
	 * It is static, so it is shared across every context that calls these methods.
	 */
	private static boolean isShowPromptAvailableUpdatesDialog = false;
	
	/**
	 * This method does not build a dialog. It opens DialogActivity, and only when three things
	 * hold: no update prompt is showing, UpdateFactory has an instance, and that instance is in
	 * state UPDATE_GET_COUNT. In any other case it does nothing.
	 */
	public static void showActivityPromptAvailableUpdates(final Context mContext)
	{		
		if (!isShowPromptAvailableUpdatesDialog)
		{
			if (UpdateFactory.getInstance() != null)
			{
				if (UpdateFactory.getInstance().getState() == State.UPDATE_GET_COUNT)
				{
					Intent intent = new Intent(mContext, DialogActivity.class);
					// The extra passes LancherTabActivity's canonical class name to DialogActivity
					// under this key.
					intent.putExtra("org.programus.android.floatings.SourceClass", LancherTabActivity.class.getCanonicalName());
					mContext.startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * mContext must be a DialogActivity, because both buttons cast it to one. Install reports true
	 * and Later reports false through returnResult. Every way the dialog closes, including
	 * back-key cancel, leads to onDismiss, which finishes that activity. A back-key cancel
	 * therefore finishes it without any returnResult call.
	 */
	public static void showPromptAvailableUpdatesFromService(final Context mContext)
	{
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);     
		 
		 dialog.setContentView(R.layout.lancher_yes_no_dialog);  
		 dialog.setTitle(R.string.update_available_title);
		 
		 Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		 Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_Button_no);
		 
		 TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		 text.setText(R.string.update_available_msg);
		 
		 dialog_ok.setText(R.string.update_available_button_install);
		 dialog_cancel.setText(R.string.update_available_button_later);
		 
		 dialog_ok.setOnClickListener(new OnClickListener() 
		 {			
			 @Override
			 public void onClick(View v) 
			 {
				((DialogActivity) mContext).returnResult(true);
			 	// returnResult runs before dismiss, so the result is set before onDismiss finishes
			 	// the activity.
			 	dialog.dismiss();
			}
		 });			

		 dialog_cancel.setOnClickListener(new OnClickListener() 
		 {			
			 @Override
			 public void onClick(View v) 
			 {
				 ((DialogActivity) mContext).returnResult(false);
				 dialog.dismiss();			
			 }
		 });
		 
		 dialog.setOnShowListener(new OnShowListener() 
		 {			
			 @Override
			 public void onShow(DialogInterface dialog) 
			 {
				 // The flag is raised only once the dialog is actually visible, not when it is
				 // built.
				 isShowPromptAvailableUpdatesDialog = true;
			 }
		 });
		 
		 dialog.setOnDismissListener(new OnDismissListener() 
		 {			
			 @Override
			 public void onDismiss(DialogInterface dialog) 
			 {
				 // The flag is cleared on every dismissal, so a later prompt can show again.
				 isShowPromptAvailableUpdatesDialog = false;
				 ((Activity) mContext).finish();
			 }
		 });
		 
		// Same checks as in showActivityPromptAvailableUpdates, repeated because the update state
		// is read again when this activity builds the dialog. If they fail, nothing is shown and
		// onDismiss never runs, so the activity is not finished here.
		if (!isShowPromptAvailableUpdatesDialog)
		{
			if (UpdateFactory.getInstance() != null)
			{
				if (UpdateFactory.getInstance().getState() == State.UPDATE_GET_COUNT)
				{
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * Here mContext itself must be a LancherTabActivity, not the parent of one. Install starts the
	 * update activity with argument 2. Later, or a cancel, only closes the dialog. Dismissal
	 * clears the flag but finishes nothing.
	 */
	public static void showPromptAvailableUpdatesFromLancher(final Context mContext)
	{	 
		 final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);        
		 dialog.setContentView(R.layout.lancher_yes_no_dialog);  
		 dialog.setTitle(R.string.update_available_title);
		 
		 Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		 Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_Button_no);
		 
		 TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		 text.setText(R.string.update_available_msg);
		 
		 dialog_ok.setText(R.string.update_available_button_install);
		 dialog_cancel.setText(R.string.update_available_button_later);
		 
		 dialog_ok.setOnClickListener(new OnClickListener() 
		 {			
			@Override
			public void onClick(View v) 
			{
				((LancherTabActivity) mContext).startUpdateActivity(2);
				dialog.dismiss();
			}
		});			

		 dialog_cancel.setOnClickListener(new OnClickListener() 
		 {			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();			
			}
		});
		 
		 dialog.setOnShowListener(new OnShowListener() 
		 {			
			 @Override
			 public void onShow(DialogInterface dialog) 
			 {
				 isShowPromptAvailableUpdatesDialog = true;
			 }
		 });
		 
		 dialog.setOnDismissListener(new OnDismissListener() 
		 {			
			 @Override
			 public void onDismiss(DialogInterface dialog) 
			 {
				 isShowPromptAvailableUpdatesDialog = false;
			 }
		 });
		 
		// A call made while another update prompt is showing still builds this dialog, but it is
		// never shown, so its listeners never fire.
		if (!isShowPromptAvailableUpdatesDialog)
		{
			if (UpdateFactory.getInstance() != null)
			{
				if (UpdateFactory.getInstance().getState() == State.UPDATE_GET_COUNT)
				{
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * mContext must be an Activity. HIDE_NOT_ALWAYS hides the keyboard unless it was shown with
	 * SHOW_FORCED.
	 */
	public static void hideVirtualKeyboard(View v,final Context mContext)
	{		
		InputMethodManager in = (InputMethodManager) ((Activity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * email must be non-null because its length is read. need_account, backPressed and inter_error
	 * may be null. handlergetResponse goes unchecked to AccountClass.
	 */
	public static void showAuthenticateWindow(final Context mContext,String email, final Handler handlergetResponse, final Handler backPressed,final Handler need_account,final Handler inter_error)
	{
		// This is a default-themed dialog with a title, unlike most of the others, which use
		// DialogStyle.
		final Dialog dialogBox = new Dialog(mContext);
		
		dialogBox.setContentView(R.layout.lancher_account_login_view);
		dialogBox.setTitle(R.string.account_dialog_Title);
		
		final Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.lancher_shake);
		
        final EditText login = (EditText) dialogBox.findViewById(R.id.loginView_EditText_Login);
		login.setHint(R.string.account_lable_E_Mail);
		
		login.setText((email.length()<=0)?"":email);
		
        EditText password = (EditText) dialogBox.findViewById(R.id.loginView_EditText_Password);
        password.setHint(R.string.account_hint_Password);

        // Moving focus down, left or right from the password field always lands on the login
        // button.
        password.setNextFocusDownId(R.id.loginView_Buttonlogin);
        password.setNextFocusLeftId(R.id.loginView_Buttonlogin);
        password.setNextFocusRightId(R.id.loginView_Buttonlogin);
        // The field is copied into a final local so the click listener below can capture it. After
        // this point only passwordField refers to it.
        final EditText passwordField = password;
        password = null;
	    
	    Button button = (Button) dialogBox.findViewById(R.id.loginView_Buttonlogin);
	    button.setOnClickListener(new OnClickListener() 
        {			
			@Override
			public void onClick(View v) 
			{
				// The keyboard is hidden before validation, so it closes even when an empty field
				// keeps the dialog open.
				DialogHelper.hideVirtualKeyboard(v,mContext);
				
				String loginText = login.getText().toString();
				String passwordText = passwordField.getText().toString();	

				// Only one field shakes per click, and the login field is checked first. Login ""
				// with password "x" shakes the login field. Login "a" with password "" shakes the
				// password field. If both are empty, only the login field shakes. In every one of
				// these cases the method returns without dismissing.
				if(loginText.length()==0 || passwordText.length() ==0)
				{
					if(loginText.length()==0)
					{
						login.startAnimation(shake);
					}
					else if(passwordText.length() ==0)
					{
						passwordField.startAnimation(shake);
					}
					
					return;
				}
				// The credentials and both handlers go to AccountClass, and the dialog is closed
				// right after. It does not wait for any reply.
				AccountClass.getInstance(mContext).getAuthentication(loginText,passwordText,handlergetResponse,inter_error);
				dialogBox.dismiss();	
			}
		});
		
	    Button buttonCreateAccount = (Button) dialogBox.findViewById(R.id.loginView_ButtonNeedAccount);
	    // need_account is told first, if it was given. Then an AccountActivity intent is pushed
	    // under a random numeric string key when the context is an ActivityStackPreference.
	    // Otherwise the parent LancherTabActivity starts the account activity with argument 0. The
	    // dialog closes in both cases.
	    buttonCreateAccount.setOnClickListener(new OnClickListener()
        {			
			@Override
			public void onClick(View v) 
			{
				if(need_account!=null)
					need_account.sendEmptyMessage(0);
				if (mContext instanceof ActivityStackPreference) 
				{
					((ActivityStackPreference) mContext).push(String.valueOf(( new Random().nextInt())), new Intent(mContext,AccountActivity.class));
				} else 
				{
					((LancherTabActivity) ((Activity) mContext).getParent()).startAccountActivity(0);
				}
				dialogBox.dismiss();	
			}
		});
	    
	    dialogBox.setOnCancelListener(new OnCancelListener() 
        {			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				// backPressed may be null, so it is checked before sending.
				if(backPressed!=null)
					backPressed.sendEmptyMessage(0);				
				dialog.cancel();
			}
		});
	    
		dialogBox.setOnKeyListener(new DialogInterface.OnKeyListener()
		{				
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				// Only events with repeat count 0 are handled here.
				if (keyCode == KeyEvent.KEYCODE_SEARCH )
				{ 
				    // Search key closes the dialog
				    if ( event.getRepeatCount() == 0 )
				    {
				     // dismiss() runs no cancel listener, so backPressed is told once, here
				     dialog.dismiss();
				     if(backPressed!=null)
				    	 backPressed.sendEmptyMessage(0);
				     // Returning true consumes the key, so default handling does not also act on
				     // it.
				     return true;
				    }
				}
				return false;		
			}
		});
	    
	    dialogBox.show();
	}
		
	/**
	 * The caller supplies the only button's label. The button cancels the dialog, and no callback
	 * is given.
	 */
	public static void showErrorWindow(final Context mContext,String msg, String button_name)
	{
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);        
        dialog.setContentView(R.layout.lancher_one_btn_dialog);
        dialog.setTitle(R.string.dialog_title_error);
        TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        text.setText(msg);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
        dialogButton.setText(button_name);
        dialogButton.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				dialog.cancel();				
			}
		});        
		dialog.show();
	}
	
	/**
	 * callBackHandler may be null. Retry sends 0 to it, if present, and then closes. Close, or a
	 * back-key cancel, ends the dialog without any message.
	 */
	public static void showErrorWithRetryWindow(final Context mContext, String msg, final Handler callBackHandler)
	{
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);        
		dialog.setContentView(R.layout.lancher_yes_no_dialog);  
		dialog.setTitle(R.string.dialog_title_error);
		 
		 Button dialog_retry = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		 Button dialog_close = (Button) dialog.findViewById(R.id.dialog_Button_no);
		 
		 TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		 text.setText(msg);
		 
		 dialog_retry.setText(R.string.dialog_button_retry);
		 dialog_close.setText(R.string.dialog_button_close);
		 
		 dialog_retry.setOnClickListener(new OnClickListener() 
		 {			
			@Override
			public void onClick(View v) 
			{
				if (callBackHandler != null)
				{
					callBackHandler.sendEmptyMessage(0);
				}
				dialog.dismiss();
			}
		});			

		 dialog_close.setOnClickListener(new OnClickListener() 
		 {			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();			
			}
		});
		 
		 dialog.show();
	}
	
	/**
	 * A null or empty title falls back to the error title resource. The button keeps the label
	 * from the layout. Only the button sends 0 to callbackHandler, which may be null. A back-key
	 * cancel sends nothing.
	 */
	public static void showErrorWindow(String title, String msg, final Context mContext,final Handler callbackHandler)
	{
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);   
        
        dialog.setContentView(R.layout.lancher_one_btn_dialog);
        if (title != null && title.length() > 0)
        {
        	dialog.setTitle(title);
        }else
        {
        	dialog.setTitle(mContext.getString(R.string.dialog_title_error));
        }
        TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        text.setText(msg);
        Button dialog_close = (Button) dialog.findViewById(R.id.dialog_Button_close); 
        
        dialog_close.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				if(callbackHandler != null)
				{
					callbackHandler.sendEmptyMessage(0);					
				}
				dialog.dismiss();				
			}
		});
		 
		 dialog.show();
	}
	
	/**
	 * title must not be null, because its length is read. An empty title falls back to the error
	 * title. Otherwise this behaves like the titled showErrorWindow, except that the button is
	 * relabelled OK.
	 */
	public static void showErrorAuthenTokenExpired(String title, String msg, final Context mContext,final Handler callbackHandler)
	{
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);   
		 
		 dialog.setContentView(R.layout.lancher_one_btn_dialog);
		 // For example, a title of "" gives the error title, and a title of "Session" is used as
		 // it is.
		 dialog.setTitle((title.length()<=0)?mContext.getString(R.string.dialog_title_error): title);
		 ((TextView) dialog.findViewById(R.id.dialog_error_msg)).setText(msg);
		 
		 Button dialog_close = (Button) dialog.findViewById(R.id.dialog_Button_close); 
		 dialog_close.setText(R.string.dialog_button_ok);
		 dialog_close.setOnClickListener(new OnClickListener() 
			{			
				@Override
				public void onClick(View v) 
				{
					if(callbackHandler != null)
					{
						callbackHandler.sendEmptyMessage(0);					
					}
					dialog.dismiss();				
				}
			});
		 
		 dialog.show();
	}
	
	/**
	 * callbackHandler must not be null, because no sends 0 to it without a check. Yes only closes
	 * the dialog and sends nothing.
	 */
	public static void showSucesesBay(final Context mContext, final Handler callbackHandler)
	{
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);   
		 
		 dialog.setContentView(R.layout.lancher_yes_no_dialog);  
		 dialog.setTitle(R.string.dialog_title_activation_succsess);
		 
		 Button dialog_yes = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		 Button dialog_no = (Button) dialog.findViewById(R.id.dialog_Button_no);
		 
		 TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		 text.setText(R.string.dialog_msg_enter_another_key);
		 
		 dialog_yes.setText(R.string.dialog_button_yes);
		 dialog_no.setText(R.string.dialog_button_no);
		 
		 dialog_no.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				callbackHandler.sendEmptyMessage(0);
				dialog.dismiss();			
			}
		});
		 
		 dialog_yes.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();				
			}
		});	
		 
		 dialog.show();
	}
	
	/**
	 * urlContent goes straight to WebView.loadUrl. The layout's OK button is hidden, which leaves
	 * the close button and the back key as the only ways to close the dialog.
	 */
	public static void ShowContentInDialogBox(final String urlContent, String title, final Context mContext)
	{
		final Dialog dialogBox = new Dialog(mContext,R.style.DialogStyle);
		dialogBox.setContentView(R.layout.lancher_web_view_custom_dialog);
		dialogBox.setTitle(title);
		dialogBox.setCancelable(true);
		WebView descriptionView = (WebView)dialogBox.findViewById(R.id.webViewCustomDealog);
		descriptionView.loadUrl(urlContent);
		Button button = (Button) dialogBox.findViewById(R.id.ButtonCustomDialogOk);
		button.setVisibility(View.GONE);
		
		button = (Button) dialogBox.findViewById(R.id.customCloseButton);
		button.setOnClickListener(new OnClickListener() {		
			@Override
		    public void onClick(View v) {
				dialogBox.dismiss();
		    }
		});
		
		dialogBox.show();	
	}
	
	/**
	 * mContext must be a LancherTabActivity. The message text comes from
	 * ApplicationPDB.getError(2). The renew button opens the catalog detail activity for UniqueID.
	 * The other button only closes the dialog.
	 */
	public static void showDialogLicenesExpiered(final Context mContext, final String UniqueID)
	{
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);   
		 
		 dialog.setContentView(R.layout.lancher_yes_no_dialog);  
		 dialog.setTitle(R.string.dialog_cant_launch);
		 
		 Button dialog_retry = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		 Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_Button_no);
		 
		 TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		 text.setText(ApplicationPDB.getInstance(mContext).getError(2));
		 
		 dialog_retry.setText(R.string.dialog_renew);
		 dialog_ok.setText(R.string.dialog_button_ok);
		 
		 dialog_retry.setOnClickListener(new OnClickListener() 
		 {			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				((LancherTabActivity) mContext).startCatalogDetailBayActivity(UniqueID);
				dialog.cancel();	
			}
		});			

		 dialog_ok.setOnClickListener(new OnClickListener() 
		 {			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();			
			}
		});
		 
		 dialog.show();
	}
	
	/**
	 * The trialDays value fills the placeholder in the device_msg_BuyProduct string. Both buttons
	 * store the current time in milliseconds under "last_call_" plus UniqueID; for example,
	 * UniqueID "abc" gives the key "last_call_abc". Buy then opens the catalog detail activity,
	 * and Later sends 0 to handler, which must not be null. A back-key cancel stores nothing and
	 * sends nothing.
	 */
	public static void showDialogLicenesExpiering(final Context mContext, final String UniqueID, int trialDays, final Handler handler)
	{
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);   
		 
		 dialog.setContentView(R.layout.lancher_yes_no_dialog);  
		 dialog.setTitle(R.string.device_title_BuyProduct);
		 
		 Button dialog_retry = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		 Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_Button_no);
		 
		 TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		 text.setText(String.format(mContext.getString(R.string.device_msg_BuyProduct),
				 			        trialDays));
		 
		 dialog_retry.setText(R.string.device_button_buy);
		 dialog_ok.setText(R.string.device_button_later);
		 
		 dialog_retry.setOnClickListener(new OnClickListener() 
		 {			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				// The timestamp is written after dismiss and before the activity starts. This uses
				// the no-argument ApplicationPDB.getInstance rather than the context form.
				ApplicationPDB.getInstance().setSharedPreferencesLongByKey("last_call_" + UniqueID, System.currentTimeMillis());
				((LancherTabActivity) mContext).startCatalogDetailBayActivity(UniqueID);					
			}
		});			

		 dialog_ok.setOnClickListener(new OnClickListener() 
		 {			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();	
				ApplicationPDB.getInstance().setSharedPreferencesLongByKey("last_call_" + UniqueID, System.currentTimeMillis());
				handler.sendEmptyMessage(0);
			}
		});
		 
		 dialog.show();
	}
	
	
}
