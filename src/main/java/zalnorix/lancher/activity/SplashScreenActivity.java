/*
 * Shows a loading screen while a background task prepares components, then opens
 * LancherTabActivity and finishes itself. On first load the task clears application storage and
 * copies indirect components before loading components with the application context. Without
 * mounted storage a no-SD-card message is shown instead, and back asks the user whether to exit.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.TextView;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.medical.views.R;

public class SplashScreenActivity extends  Activity{
	
	private TextView textViewStatus ;
	/**
	 * Set once and never cleared here, so the task runs at most once per activity instance even
	 * though onStart repeats.
	 */
	private AsyncTask<String, Void, Void> firstRunTask;
	public boolean isDialogTOSShow = false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lancher_loading);
         
        textViewStatus = (TextView)findViewById(R.id.TextViewStatus);
        
    }
    
    @Override
    protected void onStart() {
            super.onStart();

    		textViewStatus.setText(R.string.splash_screen_loading);
    		// The result is discarded; the call is made with this activity as context before the
    		// background task uses ApplicationPDB.
    		ApplicationPDB.getInstance(this);
    		
    		// Without mounted storage no task starts, so the launcher is never opened from here.
    		// One task per screen: onStart runs again when the user leaves and comes back.
    		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    			if(firstRunTask == null)
    				firstRunTask = new FirstRunAsyncTask().execute("");
    		}else{
    			DialogHelper.showMessageNoSDCard(this);
    		}
    		
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Swaps the splash image by raw display orientation; onCreate does not, so the layout's
    	// image stays until a configuration change.
    	Display d = getWindowManager().getDefaultDisplay();
    	ImageView imageViewSplash = (ImageView) findViewById(R.id.ImageViewSplash); 
    	if(d.getWidth() <d.getHeight()){
    		imageViewSplash.setImageResource(R.drawable.splash_screen);
    	}else{
    		imageViewSplash.setImageResource(R.drawable.splash_screen_l);
    	}
    }
    
    class FirstRunAsyncTask extends AsyncTask<String, Void, Void>{
    	@Override
    	protected synchronized Void doInBackground(String... params) {
    		 Log.e("AsynkTask", "============================");
    		 // The first-load reset and copy run before loadComponents, so a fresh install reads
    		 // components only after its storage is prepared.
    		 if(ApplicationPDB.getInstance(SplashScreenActivity.this).isApplicationFirstLoad()){
    		 ApplicationPDB.getInstance(SplashScreenActivity.this).cleanApplicationStorage();

    		 ApplicationPDB.getInstance(SplashScreenActivity.this).copyIndirectComponents();
    		 }
    		 ComponentFactory.getInstance().loadComponents(getApplicationContext());
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		// Runs on the UI thread after loading, so the launcher opens only once components are
    		// loaded.
    		startLancherActivity();
    	}
    }
    
   
    
    public void startLancherActivity(){
		Intent intent = new Intent(this,LancherTabActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack.
		finish();
    }
      
	  @Override
		public void onBackPressed() {
			
			// Back shows an exit confirmation instead of closing the splash directly.
			DialogHelper.ShowMessageWindowExit(this,getString(R.string.splash_screen_Do_you_exit)); 
		}


}
