/*
 * Hosts the launcher's five tabs and maps each tab to an activity intent handed to push, keyed by
 * the tab index as a string. On creation it either runs the first-load flow (Library tab, welcome
 * dialog, metadata init) or starts the update timer and opens the Update or Library tab. The
 * welcome and terms dialogs chain into each other: declining the terms keeps the first-load flag
 * set and shows the welcome again, while agreeing clears the flag, starts the update timer and
 * selects tab 4. The public start* methods let child screens jump to a tab with extras attached.
 */
package zalnorix.lancher.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;

import zalnorix.activity.AccountActivity;
import zalnorix.activity.DetailBayActivity;
import zalnorix.activity.UpdateActivity;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.dao.factory.DataStorageFactory;
import zalnorix.medical.views.R;
import zalnorix.plist.util.Stringer;

public class LancherTabActivity extends  BaseTabActivity implements TabHost.OnTabChangeListener{
	
	
/**
 * Static flag read in onStart: when set, the Update tab opens with flag 2 and the flag is reset,
 * so it acts only on the next start after being set.
 */
public static  boolean showUpdate = false;
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lancher_tab_layout);
        initTabs();
        // On first load the metadata init runs at once while the dialogs wait on the user; the
        // update timer is started only when the terms are accepted.
        if(ApplicationPDB.getInstance(this).isApplicationFirstLoad() ){
            Intent activityIntent = new Intent(this,LibraryActivity.class);
            push(String.valueOf(0), activityIntent);
        	getTabHost().setCurrentTab(0);
        	showWelcomeFirst();
        	
        	DataStorageFactory.getInstance(this).initMetadata();
        }else{
        	startUpdateTimerTask();
        	// When an update call was recorded only tab 4 is selected; the selection change fires
        	// onTabChanged, which pushes UpdateActivity.
        	if(ApplicationPDB.getInstance(this).isApplicationUpdateWasCall()){
        		getTabHost().setCurrentTab(4);
        	}else{
	        	// Tab 0 is already current after initTabs, so selecting it may not fire
	        	// onTabChanged; the Library intent is therefore pushed explicitly.
	        	Intent activityIntent = new Intent(this,LibraryActivity.class);
	            push(String.valueOf(0), activityIntent);
	        	getTabHost().setCurrentTab(0);
        	}
        }
      
    }
    
    
    @Override
    protected void onStart() {
    	super.onStart();
        if(showUpdate){
        	 startUpdateActivity(2);
        	 showUpdate = false;
        }
        // Passes the current pending update count to showMarkOnUpdate on every start, so the badge
        // is refreshed whenever the launcher returns.
        showMarkOnUpdate(UpdateFactory.getInstance().getUpdateCount());
    }
    
    /**
     * Tab ids are the indexes 0 to 4, which onTabChanged parses back to choose an activity; the
     * listener is attached after all tabs are added, so adding them pushes nothing.
     */
    protected void initTabs(){
    	// initialize the TabHost
        getTabHost().clearAllTabs();
        getTabHost().setup();
      
        addTab(0,R.string.lancher_tab_Library,R.drawable.lancher_tab_home);
        addTab(1,R.string.lancher_tab_Search,R.drawable.lancher_tab_search);
        addTab(2,R.string.lancher_tab_Add_ons,R.drawable.lancher_tab_catalog);
        addTab(3,R.string.lancher_tab_Settings,R.drawable.lancher_tab_pref);
        addTab(4,R.string.lancher_tab_Update,R.drawable.lancher_tab_update);
        
        getTabHost().setOnTabChangedListener(this);
    }
    
		public void onTabChanged(String tabId) {
			Log.i("onTabChanged", tabId);
			// Ids are decimal strings from initTabs, e.g. "2" parses to 2 and selects the catalog
			// stack; the same string is reused as the push key.
			int id = Integer.parseInt(tabId,10);
			Intent activityIntent = null;
			switch (id) {
			
			case 0:
				activityIntent = new Intent(this,LibraryActivity.class);
				break;
			case 1:
				activityIntent = new Intent(this,ActivityStackSearch.class);
				break;
			case 2:
				activityIntent = new Intent(this,ActivityStackCatalog.class);
				break;
			case 3:
				activityIntent = new Intent(this,ActivityStackPreference.class);
				break;
			case 4:
				activityIntent = new Intent(this,UpdateActivity.class);
				break;

			default:
				break;
			}
			push(String.valueOf(id), activityIntent);
		}
	
	/**
	 * Welcome dialog for first load: its one button leads to the terms dialog, and cancelling it,
	 * for example with back, exits the process.
	 */
	public void showWelcomeFirst() {
		final Dialog dialog = new Dialog(this,R.style.DialogStyle);
		dialog.setContentView(R.layout.lancher_one_btn_dialog);
		dialog.setTitle(R.string.dialog_title_welcome);
		
		TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		text.setText(getString(R.string.dialog_msg_welcom_screen));
		
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
		dialogButton.setText(R.string.dialog_button_Display_ToS);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                   dialog.dismiss();
                   showTermOfService();
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				System.exit(0);
				 ApplicationPDB.getInstance(LancherTabActivity.this).cleanApplicationStorage();
			}
		});
		dialog.show();
	}
	
	public void showTermOfService() {
		// This dialog cannot be cancelled, so the user has to press one of its two buttons.
		final Dialog dialogBox = new Dialog(this,R.style.DialogStyle);
		dialogBox.setContentView(R.layout.lancher_web_view_custom_dialog);
		dialogBox.setTitle(R.string.dialog_title_tos);
		dialogBox.setCancelable(false);
		WebView descriptionView = (WebView) dialogBox
				.findViewById(R.id.webViewCustomDealog);
		
		// If reading the terms stream throws, convert stays null and the web view stays empty
		// while both buttons still work.
		Stringer convert = null;
		try {
			convert = Stringer.convert(
					ApplicationPDB.getInstance(this).getInputStreamOfTermOfService(), "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (convert != null) {
			descriptionView.loadDataWithBaseURL(null,
					convert.getBuilder().toString(), "text/html",
					"UTF-8", null);
		}
		
		Button button = (Button) dialogBox
				.findViewById(R.id.customCloseButton);
		button.setText(R.string.dialog_button_I_not_Agree);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogBox.dismiss();
				// Declining leaves the app in first-load state, so the flow restarts from the
				// welcome dialog and the next launch repeats it.
				ApplicationPDB.getInstance(v.getContext()).setFirstLoad(true);
				showWelcomeFirst();
			}
		});
		
		Button buttonAgree = (Button) dialogBox
				.findViewById(R.id.ButtonCustomDialogOk);
		buttonAgree.setText(R.string.dialog_button_I_Agree);
		buttonAgree.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Clearing the first-load flag makes the next launch take the regular branch of
				// onCreate.
				ApplicationPDB.getInstance(v.getContext()).setFirstLoad(false);
				dialogBox.dismiss();
				startUpdateTimerTask();
				getTabHost().setCurrentTab(4);
			}
		});
		dialogBox.show();
	}
	
		@Override
		public void onBackPressed() {
			// Back is handed to pop from BaseTabActivity instead of the default finish.
			pop();
		}
	
	public boolean onSearchRequested() {
		// Switches to the search tab before the default search request runs.
		getTabHost().setCurrentTab(1);
		return super.onSearchRequested();
	}
	
	/**
	 * Each start* method pushes a tab-keyed intent carrying extras, here AccountActivity as
	 * redirect target plus the update flag, and then selects that tab.
	 */
	public void startAccountActivity(int flag_go_to_update){
		Intent accountPageIntent = new Intent(this,ActivityStackPreference.class);
		accountPageIntent.putExtra("redirectTo", AccountActivity.class);
		accountPageIntent.putExtra("flag_go_to_update", flag_go_to_update);
		push(String.valueOf(3),accountPageIntent );
        getTabHost().setCurrentTab(3);
	}

	public void startUpdateActivity(int flagToUpdate){
	 	Intent activityIntent = new Intent(this,UpdateActivity.class);
    	activityIntent.putExtra("flag_to_update", flagToUpdate);
        push(String.valueOf(4),activityIntent);
        getTabHost().setCurrentTab(4);
	}
	
	public void startCatalogDetailBayActivity(String UniqueID){
		 Intent activityIntent  = new Intent(this,ActivityStackCatalog.class);
		 activityIntent.putExtra("redirectTo",DetailBayActivity.class);
		 activityIntent.putExtra("pdav-uniqueid", UniqueID);
		 push(String.valueOf(2),activityIntent);
	     getTabHost().setCurrentTab(2);
	}

	public void startHomeActivity() {
		 Intent activityIntent = new Intent(this,LibraryActivity.class);
		  push(String.valueOf(0), activityIntent);
		  getTabHost().setCurrentTab(0);
		
	}

}
