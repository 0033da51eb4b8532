/*
 * Base activity for the reader's screens. It installs a custom title bar and records itself in
 * vreader.currentActivity on start or restart. When the navigation lock is set, it moves the
 * navigation stack forward. It closes chains of activities through two result codes: RESULT_EXIT
 * closes every activity in turn, and RESULT_NAVIGATE_TO_FIRST pops entries until one remains.
 * Going back from the last stack entry releases the SQLite database.
 */
package pelsaTra.vReader.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.SQLiteImpl;
import pelsaTra.vReader.PelsaTraReader;
import pelsaTra.vReader.vreader;

import zalnorix.medical.views.R;

public abstract class StackPopActivity extends Activity
{
	/**
	 * True only between onCreate and the first call to setTitle or getTitleButton. Either call
	 * installs the title layout once and then clears this flag.
	 */
	private boolean customTitleSupported;
	private static final int RESULT_EXIT = 100;
	private static final int RESULT_NAVIGATE_TO_FIRST = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);     
		// Android requires requestWindowFeature before setContentView, so subclasses must call
		// super.onCreate first.
		customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Only the last stack entry releases the database, and it does so before the default back
		// handling finishes the activity.
		if(NavigationStack.GetInstance().Size() == 1)
		{
			Log.e("RELESE DATABASE", "onBackPressed");
			SQLiteImpl.release();
		}
		super.onBackPressed();
	}

   @Override
   public void setTitle(CharSequence title) 
   {
      if(customTitleSupported)
      {
         getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
            R.layout.vreader_titlebar);

         customTitleSupported = false;
      }

      String titleComponent = PelsaTraReader.getInstance().bookName_;
		TextView titleTextView = ((TextView)findViewById(R.id.TextView01_TitleBar));

		View pl = (View)titleTextView.getParent();
		View appSpace = (View)pl.getParent();

		 appSpace.setBackgroundResource(R.drawable.lancher_tab_gradient_bg);
		// Example: with book name "Guide", the title "Dosing" shows "Guide\nDosing", while the
		// title "Guide" shows just "Guide".
		if(titleComponent.equals(title.toString()))
			titleComponent = title.toString();
 		else
		   titleComponent += ("\n" + title);
		
		titleTextView.setText(titleComponent);
   }
   
   
   
   @Override
   protected void onRestart() 
   {
	   super.onRestart();
	   
	   vreader.currentActivity = this;
	   
	   Log.e("NavigationStack :s:", "onRestart()");
   }
   
   @Override
   public void onStart() 
   {
      super.onStart();
      
      Log.e("NavigationStack :s:", "onStart()");
      

      vreader.currentActivity = this;
      
      NavigationStack stack = NavigationStack.GetInstance();
      
      Log.e("NavigationStack :s:" + stack.Size(), "loc:" + stack.getNavigationLock());
      
      // While the lock is set, each started activity advances the stack and navigates to the new
      // current entry.
      if(stack.getNavigationLock())
      {
         stack.IncrementCurrent();
         stack.NavigateToCurrent();         
      }

   }
   
   protected ImageView getTitleButton(int titleButtonRes)
   {     	  	       
      if(customTitleSupported)
      {
         getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
            R.layout.vreader_titlebar);

         customTitleSupported = false;
      }

      ImageView titleImageButton = (ImageView)
         findViewById(R.id.ImageButton01_TitleBar);

      // Always made visible here; callers may hide it again afterwards.
      titleImageButton.setVisibility(View.VISIBLE);
   
      return titleImageButton;
   }
   
   /**
    * Pops this entry and reports RESULT_NAVIGATE_TO_FIRST, so each parent keeps unwinding.
    */
   protected void navigateToTop()
   {
	   NavigationStack.GetInstance().Pop();
	   
	   setResult(RESULT_NAVIGATE_TO_FIRST);
	   finish();
   }

   protected void exitComponent()
   {
	   setResult(RESULT_EXIT);
	   finish();
   }
   @Override
	public boolean onSearchRequested() {
	      // Returning false without calling super keeps the search UI from opening.
	      return false;
	}

   @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data)
      {
          super.onActivityResult(requestCode, resultCode, data);

          // RESULT_EXIT is passed on by every activity in turn, closing the whole chain.
          if(resultCode == RESULT_EXIT)
          {
        	  Log.e("onActivityResult:","RESULT_EXIT");
        	  setResult(RESULT_EXIT);
			  finish();
          }
          
          
          // Each activity above the first pops its entry and passes the code on. Example: with
          // stack size 3, two activities pop and finish, and the one seeing size 1 stays and saves
          // state.
          if(resultCode == RESULT_NAVIGATE_TO_FIRST)
          {
        	  Log.e("onActivityResult:","TO_FIRST");
        	  
        	  if(NavigationStack.GetInstance().Size() == 1)
        	   {
           		 NavigationStack.GetInstance().saveCurrentState();
        	   }
        	  else
        	  {
        		  NavigationStack.GetInstance().Pop();
        		  setResult(RESULT_NAVIGATE_TO_FIRST);
        		  finish();
        	  }
          }
          else if(resultCode == RESULT_CANCELED)
          {
              NavigationStack.GetInstance().Pop();
              NavigationStack.GetInstance().saveCurrentState();
          }
      }
}
