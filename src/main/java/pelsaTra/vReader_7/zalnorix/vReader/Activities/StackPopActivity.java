package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

import zalnorix.medical.views.R;

/**
 * Base activity class which handles the activity stack.
 */
public abstract class StackPopActivity extends Activity { 
    private boolean customTitleSupported;
    /**
     * Static and shared by all instances: the number of activities still to finish as RESULT_OK
     * travels back down the stack.
     */
    public static int popCount = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // requestWindowFeature must run before setContentView, so subclasses have to call
        // super.onCreate first.
        customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
	}
    
    @Override 
    public void onBackPressed() {   
    	super.onBackPressed();  
   }
	
    @Override
    public void setTitle( CharSequence cs ) {
        // The custom title layout is installed once; clearing the flag stops setTitle and
        // getTitleButton from installing it again.
        if ( customTitleSupported ) { 
            getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.vreader_titlebar ); 
            customTitleSupported = false;
        }
               
        TextView titleTextView = ( TextView )findViewById( R.id.TextView01_TitleBar );
        View parentTitleView = (View)titleTextView.getParent();
        View windowParentView = (View)parentTitleView.getParent();
        // Walks two levels up from the title text to colour the whole title bar container.
        windowParentView.setBackgroundResource(R.drawable.lancher_tab_gradient_bg);
        titleTextView.setText( cs.equals( cs.toString() ) ? cs.toString() : cs + "\n" + cs );
    }

    /** 
     * Marks this activity as the current module activity, and if the navigation stack
     * is locked, moves the stack's current entry forward and navigates to it.
     */ 
    @Override
    public void onStart() {
		super.onStart();
		vreader.currentActivity = this;
		
        NavigationStack navStack = NavigationStack.GetInstance();
        // Update the current activity to the new top
        if ( navStack.getNavigationLock() ) {
        	// The current entry is advanced before navigating, so the navigation goes to the next
        	// entry rather than the one already shown.
        	navStack.IncrementCurrent();
        	navStack.NavigateToCurrent();
        }
    }
    
    /**
     * Gets the title button and makes it visible.
     * @param titleButtonRes not used
     * @return the title button.
     */
    protected ImageView getTitleButton( int titleButtonRes ) { 
        if ( customTitleSupported ) { 
            getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.vreader_titlebar ); 
            customTitleSupported = false;
        }
               
        ImageView titleImageButton = ( ImageView )findViewById( R.id.ImageButton01_TitleBar );
        titleImageButton.setVisibility( View.VISIBLE );
        return titleImageButton;
    }
    
    /**
     * Finishes this activity and leaves count - 1 for the parent. Example: count 3 finishes three
     * activities, popCount going 2, 1, 0; zero or less does nothing.
     */
    void popSomeActivity( int count ) {
    	if ( count > 0 ) 
    	{
        	popCount = count - 1;
	    	NavigationStack.GetInstance().Pop();
	    	setResult( RESULT_OK );
	    	finish();
    	}
    }

    /** Search is disabled. */
    @Override
    public boolean onSearchRequested() {
        return false;
    }
  
    /** 
     * On an OK result keeps popping the remaining activities; on a cancelled result
     * pops only the last entry off the navigation stack.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        
        if ( resultCode == RESULT_OK ) {
    		popSomeActivity( popCount );
        }
        else if ( resultCode == RESULT_CANCELED ) {
        	// Pop only the last one off when cancelled.
        	NavigationStack.GetInstance().Pop();
        }
    }
}
