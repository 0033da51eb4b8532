/*
 * Shows the catalog's browseable category names as a list and opens a product screen for the
 * chosen one through the parent activity stack. On start, if the device is online and nothing is
 * loaded yet, a background thread fetches the catalog JSON and keeps it in cat. The thread then
 * passes the sorted names to finishLoad, which replaces values and rebuilds the adapter on the UI
 * thread. A click maps the chosen name back to a category id through cat. The get-product button
 * either asks for authentication first or opens activation directly.
 */
package zalnorix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.NetProcess;
import zalnorix.bll.Work_Json;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.lancher.activity.ActivityStackCatalog;
import zalnorix.medical.views.R;

public class CatalogView extends Activity {
	
	private ListView list;
	/**
	 * Names bound to the list; empty means nothing is loaded yet, which makes onStart start a new
	 * load.
	 */
	private List<String> values = new ArrayList<String>();
	ArrayAdapter<String> listAdapter;
	/**
	 * Catalog JSON written by the loader thread and read by the click listener to turn a clicked
	 * name back into a category id.
	 */
	JSONObject cat = null;
	String text= "";
    Handler handler;
    /**
     * Id of the managed loading dialog, built in onCreateDialog and removed by the handlers.
     */
    private static final int DIALOG_LOADING = 12345;
    
    /**
     * Retry target handed to the error dialog: it drops the loading dialog and runs the product
     * flow again.
     */
    Handler handlerClickgetProduct = new Handler(){
		public void handleMessage(Message msg) {
			removeDialog(DIALOG_LOADING);
			onClickGetProduct(null);
		}
	};
    
    /**
     * Receives the authentication result: arg1 1 carries the token string in obj, and arg1 0
     * carries a JSONObject whose error.details text is shown with a retry; a null obj or any other
     * arg1 is ignored.
     */
    Handler getResponseOnAuthenticate = new Handler(){
		public void handleMessage(Message msg) {
			
			if(msg.obj != null){
			
					if(msg.arg1 == 1){
					// The token is stored before onClickGetProduct runs, so its empty-token check
					// passes and the flow goes on to activation.
					AccountClass.getInstance(getParent()).setAuthen_token(msg.obj.toString());
					onClickGetProduct(null);
					removeDialog(DIALOG_LOADING);
				} else if(msg.arg1 == 0){
					JSONObject error = (JSONObject)msg.obj;
					try {
						DialogHelper.showErrorWithRetryWindow(getParent(), error.getJSONObject("error").getString("details"), handlerClickgetProduct);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					removeDialog(DIALOG_LOADING);
				}
			}
			
			
		}
	};

    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.lancher_catalog_layout);


    }
    
    protected void onStart()
    {
    	Log.v("OnStart","sart");
    	super.onStart();
    	list = (ListView)findViewById(R.id.list);
    	if(values!=null)
    	{
    		// Bound here so the list shows whatever values already holds before any reload
    		// finishes.
    		listAdapter=new ArrayAdapter<String>(getParent(),R.layout.lancher_catalog_list,R.id.label, values);
    		list.setAdapter(listAdapter);
    	}
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

              public void onItemClick(AdapterView<?> arg0, View view, int position, long arg) {
            String id_categ = "";
            String cat_name=arg0.getItemAtPosition(position).toString();
            
            // The first row is matched by its display text and opens the product screen with the
            // id "all" instead of a category id.
            if(cat_name.equals(getString(R.string.catalog_all_titles))){
            	Intent intent = new Intent(getParent(), CatalogProductActivity.class);
    			id_categ = "all";
    			intent.putExtra("CategoryID",id_categ);
            	intent.putExtra("name_category", cat_name);
    			// Math.abs of a random int, as text, is the key passed with the intent to the
    			// stack push.
    			String activityID = String.valueOf(Math.abs(new Random().nextInt()));
                ((ActivityStackCatalog)getParent()).push(activityID, intent);            	
            }else{
            try {
            	// Takes the first category whose name equals the clicked text and whose browseable
            	// is 1; with no match id_categ stays empty and the screen still opens with it, and
            	// a JSON error ends the scan with whatever id was found.
            	JSONArray jArray=cat.getJSONArray("categories");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					
					if (jsonObject.get("name").equals(cat_name) && jsonObject.getInt("browseable") == 1) {
						id_categ = jsonObject.getString("id");
					
						break;
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		Intent intent = new Intent(getParent(), CatalogProductActivity.class);
			intent.putExtra("CategoryID",id_categ);
        	intent.putExtra("name_category", cat_name);
			String activityID = String.valueOf(Math.abs(new Random().nextInt()));
            ((ActivityStackCatalog)getParent()).push(activityID, intent);
            }
          }
          });
        
        

    	getIntent().getExtras(); 
    	
    	// The get-product button shows only when the application allows software activation.
    	if(!ApplicationPDB.getInstance(getParent()).isAllowSoftwareActivation()){
    		findViewById(R.id.ButtonGetProduct).setVisibility(View.GONE);
    	}else{
    		findViewById(R.id.ButtonGetProduct).setVisibility(View.VISIBLE);
    	}
    	
    	// Offline, nothing loads and an error window appears; online, an empty list starts a load
    	// under the loading dialog, otherwise the held names are rebound.
    	if(ClientServerFactory.isOnline(getParent())){
	    	if(values.isEmpty()){
				showDialog(DIALOG_LOADING);
				loadCatalogData();
	    	}else{
	    		listAdapter=new ArrayAdapter<String>(getParent(), R.layout.lancher_catalog_list,R.id.label, values);
	    		list.setAdapter(listAdapter);
	    	}
    	}else{
    		DialogHelper.showErrorWindow(getParent(), getString(R.string.error_connection), getString(R.string.dialog_button_close));
    	}
    }
    
    
    /**
     * Builds the cancelable loading dialog for DIALOG_LOADING; any other id yields null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
    	switch (id) {
            case DIALOG_LOADING:
            	dialog = new ProgressDialog(getParent());
            	dialog.setCancelable(true);
            	((ProgressDialog) dialog).setMessage(getString(R.string.dialog_msg_load));
            break;
            default:
            break;
        }
        return dialog;
    }
    
    
    
	/**
	 * Pushes the intent onto the parent stack under a random key, the same way the list clicks do.
	 */
	public void onStartActivity(Intent intent) {
        String activityID = String.valueOf(Math.abs(new Random().nextInt()));
        ((ActivityStackCatalog)getParent()).push(activityID, intent);
	}
	
	/**
	 * Runs from the button, and the handlers pass null because v is unused: with no stored token
	 * while accounts are allowed it opens the authentication window wired to
	 * getResponseOnAuthenticate, otherwise it goes straight to ActivationActivity.
	 */
	public void onClickGetProduct(View v){
		Log.v("CatalogView.onClickGetProduct", "Start");
		
		if(AccountClass.getInstance(getParent()).getAuthen_token().length() <= 0 && ApplicationPDB.getInstance(getParent()).isAllowAccountInSystem()){
        		DialogHelper.showAuthenticateWindow(getParent(), 
        				AccountClass.getInstance(getParent()).getEmail(), 
        				getResponseOnAuthenticate,
        				null, null, null);
        	}else{
				Intent intentActivation = new Intent(getParent(), ActivationActivity.class);
        		onStartActivity(intentActivation);
        	}
	}
    
	
	/**
	 * Starts the loader thread only while values is empty; otherwise it just posts a what-1
	 * message without obj, so finishLoad keeps values and rebuilds the adapter.
	 */
	private void loadCatalogData(){
		if(values.isEmpty()){
			
			
			
		 Thread thread = new Thread() {
			 
			 public void run() {
				 JSONObject json;
				 // Filled here and handed to finishLoad, which makes it values on the UI thread.
				 List<String> names = new ArrayList<String>();
				try {
					json = Work_Json.get_json(NetProcess.getInstance(getParent()).getProductsUrl().toString());
					if(json != null){
						// cat is assigned from this background thread and later read by the click
						// listener on the UI thread.
						cat = json.getJSONObject("catalog");
						JSONArray jArray=cat.getJSONArray("categories");
						for(int i = 0; i < jArray.length(); ++i) {
							JSONObject jsonObject = jArray.getJSONObject(i);
							// Only categories with browseable 1 are listed, e.g. Zeta(1), Beta(0),
							// Alpha(1) become [all title, Alpha, Zeta] after the sort and prepend.
							if(jsonObject.getInt("browseable") == 1){
								names.add(jsonObject.getString("name"));
							}
						}
						java.util.Collections.sort(names);
						// the "all" entry goes first, before every category
						names.add(0, getString(R.string.catalog_all_titles));
					}
				} catch (JSONException e) {
					// On a JSON error names keeps what was added so far, unsorted and without the
					// all entry; with null JSON it stays empty.
					e.printStackTrace();
				}
				
				// The result is always posted, so finishLoad removes the loading dialog even when
				// the fetch failed.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = names;
				finishLoad.sendMessage(msg); 
			   }
		}; 
		thread.start();	
		
		}else{
			Message msg = new Message();
			msg.what = 1;
			finishLoad.sendMessage(msg); 
		}
	}
	
	/**
	 * Created on the UI thread, so the loaded names (obj, if any) replace values and the adapter
	 * is rebuilt there.
	 */
	public Handler finishLoad = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			removeDialog(DIALOG_LOADING);
			// A message with any other what only closes the dialog.
			if(msg.what == 1){
				if(msg.obj != null)
					values = (List<String>) msg.obj;
        		listAdapter=new ArrayAdapter<String>(getParent(), R.layout.lancher_catalog_list,R.id.label, values);
        		list.setAdapter(listAdapter);
        	}
		}
	};
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		values.clear();
	}
	
	@Override
	public boolean onSearchRequested() {
    	// Search requests are handled by the parent activity.
    	return getParent().onSearchRequested();
	}

	@Override
	public void onBackPressed() {
		// Finishing reaches the parent stack (finishFromChild), which pops or hands back to the tabs.
		finish();
	}
}
