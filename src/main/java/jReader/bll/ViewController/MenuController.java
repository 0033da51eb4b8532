/*
 * Runs the reader's menu overlay as a lazily created singleton. The constructor finds the menu
 * views, builds two BottomMenuController instances over the same panel, wires the library,
 * previous and next buttons, and starts the auto-hide timer. configMenuController chooses the
 * portrait or landscape controller from the display size and destroys the other's data. hideMenu
 * and the buttons act on whichever controller matches isPortraitOrientation. The auto-hide Timer
 * runs on its own thread and posts hideMenu through a Handler made on the UI thread.
 */
package jReader.bll.ViewController;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import jReader.activity.JReaderCoverList;
import jReader.activity.PoppedActivity;
import jReader.bll.factory.jReaderFactory;
import jReader.issue.JRManager;

import java.util.Timer;
import java.util.TimerTask;

import zalnorix.medical.views.R;

public class MenuController {

	private static MenuController instance = null;	
	
	private BottomMenuController bottomMenuController;
	private BottomMenuController horizontalMenuController;
	
	private Timer menuDisappearanceTimer;
	
	private View layoutMenu;
	
	public static MenuController getInstance(Context context){
		if ( instance == null ) {
			instance = new MenuController(context);
		}
		return instance;
	}
	
	/**
	 * Created inside runOnUiThread so posted work runs on the UI thread; when the constructor
	 * itself runs on that thread the Runnable runs at once, otherwise the Handler is set later.
	 */
	private Handler getViewHandler;	
	public MenuController(Context context){	
		
		((Activity)context).runOnUiThread(new Runnable() {			
			@Override
			public void run() {				
				getViewHandler  = new Handler();
			}
		});
		
		bottomMenuController = new BottomMenuController((ViewGroup)((Activity)context).findViewById(R.id.RelativeMenyPanel) );		
		// Portrait uses bottomMenuController with the vertical page list and landscape uses this
		// one with the horizontal list; both sit on the same panel view.
		horizontalMenuController = new BottomMenuController((ViewGroup)((Activity)context).findViewById(R.id.RelativeMenyPanel) );		
		
		layoutMenu = ((Activity)context).findViewById(R.id.TableLayout01_PDFVIewSection) ;	
		
		bottomMenuController.setRootMenuController(this);
		horizontalMenuController.setRootMenuController(this);
		
		configMenuController( context);		
		
		isVisible = true;
		
		menuDisappearanceTimerRun();	
		
		((Activity)context).findViewById(R.id.ImageButton01_Lib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through getInstance, which returns the current singleton, or builds a new
				// one if destroy cleared it.
				MenuController.getInstance(v.getContext()).hideMenu();
				( (PoppedActivity)v.getContext()).popSomeActivity(2);
				// Opened from the cover list, that list closes the covers too; opened from the simple
				// list, destroying the manager finishes that list.
				if (JReaderCoverList.mContext != null)
					JReaderCoverList.mContext.closeApp();
				else
					JRManager.destroy();
			}
		});
		
		((Activity)context).findViewById(R.id.ImageButton01_previus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isPortraitOrientation){
					jReaderFactory.getInstance(v.getContext()).flipToPreviousPage();
				}else{
					jReaderFactory.getInstance(v.getContext()).flipToPreviousHorizontalPage();
				}				
				
				// Every page flip restarts the five-second countdown, so the menu stays up while
				// the user keeps navigating.
				menuDisappearanceTimerRun();
			}
		});
		
		((Activity)context).findViewById(R.id.ImageButton01_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if(isPortraitOrientation){
					jReaderFactory.getInstance(v.getContext()).flipToNextPage();
				}else{
					jReaderFactory.getInstance(v.getContext()).flipToNextHorizontalPage();
				}				
				menuDisappearanceTimerRun();
			}
		});
	}
	
	
	private boolean isPortraitOrientation;
	public void configMenuController(Context context){
				
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();   
	    int width = display.getWidth();  // deprecated
	    int height = display.getHeight();  // deprecated
		// A square display counts as landscape, e.g. 800 by 800 gives false.
		isPortraitOrientation = width <height;

		Log.i("Menu configMenuController", "isPortain"+isPortraitOrientation);
		
		// Only one controller holds page data at a time; the other's data is destroyed before the
		// active one is filled.
		if ( isPortraitOrientation == true ){
			horizontalMenuController.destroyData();
			bottomMenuController.initData(jReaderFactory.getInstance(context).getVectorPageView());
		}else{
			bottomMenuController.destroyData();
			horizontalMenuController.initData(jReaderFactory.getInstance(context).getVectorHorizontalPageView());
		}
	}
	
	/**
	 * Re-reads the orientation from the current display size, then refreshes only the controller
	 * for that orientation.
	 */
	public void refreshActiveState(Context context){
		
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();   
	    int width = display.getWidth();  // deprecated
	    int height = display.getHeight();  // deprecated
		isPortraitOrientation = width <height;		
				
		if ( isPortraitOrientation == true ){
			if ( bottomMenuController != null ){
				bottomMenuController.refreshState();
			}
		}else{
			if ( horizontalMenuController != null ){
				horizontalMenuController.refreshState();
			}
		}
	}
	
	public void menuDisappearanceTimerRun(){
		
		// Cancelling the previous Timer makes each call restart the countdown rather than queue
		// several hides.
		if(menuDisappearanceTimer != null)
			menuDisappearanceTimer.cancel();
		
		// hides the menu on the UI thread after 5 seconds
		menuDisappearanceTimer = new Timer();
		menuDisappearanceTimer.schedule(new TimerTask(){
			@Override
			public void run() {		
				getViewHandler.post(new Runnable() {			
					@Override
					public void run() {					
						hideMenu();
					}
				});
			}}, 5000);
	}
	
	
	
	/**
	 * Starts true because the constructor leaves the menu shown; showMenu and hideMenu flip it
	 * only when they actually animate, so a repeated call does nothing.
	 */
	private boolean	isVisible = true;
	
	public void showHideMenu(){
				
		Log.i("MECU CONTROLLER", "showHideMenu():"+isVisible);
		if ( isVisible == true ){
			hideMenu();
		}else{			
			showMenu();
		}
	}
	
	public void showMenu(){
		
		if(!isVisible){
			AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
			alphaAnim.setDuration(200);
			// Keeps the final alpha after the 200 ms fade; without it the layout would return to
			// its previous opacity.
			alphaAnim.setFillAfter(true);
			layoutMenu.startAnimation(alphaAnim);
			
			menuDisappearanceTimerRun();
			// The ternary negates the flag; this branch runs only when the menu is hidden, so it
			// sets it to true.
			isVisible = isVisible ? false : true;
		}
	}
	
	public void hideMenu(){
		
		if(isVisible){
			if ( isPortraitOrientation == true ){
				// Collapses the summary of the controller in use before fading the menu out.
				bottomMenuController.hideBottomSummary();
			}else{				
				horizontalMenuController.hideBottomSummary();
			}		
			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			alphaAnim.setDuration(200);
			alphaAnim.setFillAfter(true);
			layoutMenu.startAnimation(alphaAnim);
			isVisible = isVisible ? false : true;
		}
	}
	
	public static void destroy(){
		// The next getInstance call builds a new controller bound to its context.
		instance = null;
	}
}
