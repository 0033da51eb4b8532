/*
 * Shows the update workflow inside a parent tab activity: one button whose text and click handler
 * change with the update state, a progress bar, and a list of products being installed. The
 * activity registers itself with the UpdateFactory singleton as the receiver of state callbacks.
 * Those callbacks post their view changes through runOnUiThread, so they can be called from any
 * thread. An intent extra chooses on start whether to install, to start a fresh check, or only to
 * refresh the shown state. On destroy the activity unregisters and restarts the parent's daily
 * update timer.
 */
package zalnorix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import zalnorix.bll.DialogHelper;
import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.State;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.controls.UpdaterListAdapter;
import zalnorix.lancher.activity.BaseTabActivity;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.medical.views.R;

/**
 * Activity for show updates
 */
public class UpdateActivity extends Activity implements UpdateFactory.onInterfaceChangeForUpdates
{	
	/**
	 * Progress indicator shown while a check, cancel or preparation runs, and hidden when a
	 * result, error or message arrives.
	 */
	ProgressBar bar;
	
	private Button updateButton;
	private ListView listViewInstall;
	/**
	 * Managed dialog id shared by showDialog, onCreateDialog and removeDialog for the
	 * configuration progress dialog.
	 */
	private final int DIALOG_CONFIGURATE_UPDATER = 112;
	/** flag for updates */
	private int flag_to_update;
	
    /** onCreate event */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lancher_update_layout);
        
        this.bar = (ProgressBar) findViewById(R.id.update_marker_progress);
        
        // init Interface for updates state changing
        UpdateFactory.getInstance().setOnInterfaceChangeForUpdates(this);
        
        // get flag_to_update parameter if null set 0
        Bundle extras = getIntent().getExtras();
		// onStart reads this value. A value of 2 installs the current updates and 1 starts a fresh
		// check. Any other value, including a missing extra, only refreshes the view.
		if (extras!=null && extras.containsKey("flag_to_update"))
		{
			this.flag_to_update = extras.getInt("flag_to_update");
		}
		else
		{
			this.flag_to_update = 0;
		}
    }
    
    /** onStart event */
    @Override
    public void onStart()
    {
    	super.onStart();
    	// The button must be looked up before the branches below, because the flag 1 branch clicks
    	// it.
    	initContentView();
    	if(flag_to_update==2)
		{
    		UpdateFactory.getInstance().installCurrentUpdates();
    		// Reset, here and in the intent, so a later onStart or onCreate does not install again.
    		flag_to_update=0;
    		getIntent().putExtra("flag_to_update", flag_to_update);
		}
    	else if (flag_to_update==1)
		{
    		// The factory state is reset and the view refreshed before the simulated click, so the
    		// check starts from that reset state.
    		UpdateFactory.getInstance().setUpdateState(State.UPDATE_NOT_CALL);
			flag_to_update = 0;
			getIntent().putExtra("flag_to_update", flag_to_update);		
			UpdateFactory.getInstance().setVisibleStateForUpdates();
			// performClick runs buttonCheckForUpdatesOnClickListener, attached in initContentView,
			// which shows the bar and starts the check.
			updateButton.performClick();
		}
    	else
    	{
    		// stop all timer tasks of updating
    		((BaseTabActivity)getParent()).stopUpdateTimerTask();
    		// init Interface for updates state changing
            UpdateFactory.getInstance().setOnInterfaceChangeForUpdates(this);
            // refresh
            UpdateFactory.getInstance().setVisibleStateForUpdates();
    	}
    }
    // init buttons for update
    private void initContentView()
	{
		this.updateButton = (Button) findViewById(R.id.ButtonCheckForUpdates);
		this.updateButton.setOnClickListener(buttonCheckForUpdatesOnClickListener);
		// Clickability is restored on every start, because several update states leave the button
		// disabled.
		this.updateButton.setClickable(true);
		this.listViewInstall = (ListView) findViewById(R.id.ListUpdateInstall);	
	}
    
    /** OnClickListener for startUpdate Button of view */
	View.OnClickListener buttonCheckForUpdatesOnClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			bar.setVisibility(View.VISIBLE);
			// The check runs with the parent activity as context. Its outcome arrives later
			// through one of the setVisible or show callbacks of this class.
			UpdateFactory.getInstance().startCheckForUpdates(getParent());
		}
	 };
	 /** OnClickListener for installUpdate Button of view */
	 View.OnClickListener buttonInstallProductsOnClickListener = new View.OnClickListener() 
	 {
			public void onClick(View v)
			{
				UpdateFactory.getInstance().installCurrentUpdates();	
			}
	 };
	 /** OnClickListener for cancelUpdate Button of view */
	 View.OnClickListener buttonCancelProductsOnClickListener = new View.OnClickListener()
	 {  
			public void onClick(View v) 
			{
				// The button stays disabled while the cancel confirmation is open. The no_pressed
				// handler re-enables it and hides the bar again.
				updateButton.setClickable(false);
				
				DialogHelper.ShowMessageWindowCancelUpdates(getParent(), no_pressed);
				bar.setVisibility(View.VISIBLE);
			}

		};

	 /** handler for clising cancel dialog */
	 public Handler no_pressed = new Handler()
	 {
			@Override
			public void handleMessage(Message msg) 
			{
				// Undoes the cancel click's changes. The handler is created during field
				// initialisation, so its messages are handled on the thread that built the
				// activity.
				bar.setVisibility(View.INVISIBLE);
				updateButton.setClickable(true);
			}
	 };

		
	 @Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch(id)
		{
		case DIALOG_CONFIGURATE_UPDATER:
			dialog = new ProgressDialog(this);
			// Cancelling only dismisses the dialog and does not notify UpdateFactory.
			dialog.setCancelable(true);
			((ProgressDialog)dialog).setMessage(getString(R.string.dialog_msg_configurate_updater));
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss(); 
				}
			});
			break;
		}
		// Any id other than DIALOG_CONFIGURATE_UPDATER returns null.
		return dialog;
	}

	/** set default states */
	@Override
	public void setVisibleDefault() 
	{
		// Returns to the idle state: the button checks for updates again and the product list is
		// cleared. With no adapter set, the progress callbacks further down stop updating rows.
		runOnUiThread(new Runnable()
		{
			public void run()
			{	
				bar.setVisibility(View.INVISIBLE);
				updateButton.setText(R.string.updater_button_Check_For_Updates);
				updateButton.setOnClickListener(buttonCheckForUpdatesOnClickListener);
				updateButton.setClickable(true);
				listViewInstall.setAdapter(null);
			}
		});
	}

	/** set instal complete for updates state */
	@Override
	public void setVisibleInstallComplete()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				((LancherTabActivity)getParent()).startHomeActivity();
				
			}
		});			
	}

	/** set no updates for updates state */
	@Override
	public void setVisibleNoUpdates()
	{
		// show alert dialog no update founded
		setVisibleDefault();
		// Queued after the reset from setVisibleDefault, so the no-updates message appears over
		// the idle view.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				bar.setVisibility(View.INVISIBLE);
				DialogHelper.ShowMessageWindow(UpdateActivity.this, null, getString(R.string.updater_msg_no_updates));	
			}
		});
		
	}

	@Override
	public boolean onSearchRequested() {
		// Search and back presses are forwarded to the parent activity that hosts this one.
		return getParent().onSearchRequested();
	}

	/** set check for updates for updates state */
	@Override
	public void setVisibleCheckForUpdates() 
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The button is disabled while the check runs, so a second check cannot be started
				// from it.
				updateButton.setClickable(false);
				updateButton.setText(R.string.dialog_msg_check_for_update);
				bar.setVisibility(View.VISIBLE);
			}
		});
		
	}

	/** show cancel updates for updates state */
	@Override
	public void showCancel()
	{
		// not in use
	}

	/** hide cancel updates for updates state */
	@Override
	public void hideCancel() 
	{
		// not in use
	}
	
	// not implement.
	@Override
	public void showAuthenticate() {
	}
	//not implement
	@Override
	public void hideAuthenticate() {
	}

	/** show error for updates state */
	//set string
	@Override
	public void showError(final String string) 
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				bar.setVisibility(View.INVISIBLE);
				DialogHelper.showErrorWindow(UpdateActivity.this, string, getString(R.string.dialog_button_close));			
			}
		});
	}
	/** show error for updates state */
	//set string resource id
	@Override
	public void showError(final int intString) 
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				bar.setVisibility(View.INVISIBLE);
				DialogHelper.showErrorWindow(UpdateActivity.this, getString(intString), getString(R.string.dialog_button_close));			
			}
		});
		
	}

	/** show message for updates state */
	@Override
	public void showMessage(final String title, final String string)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				bar.setVisibility(View.INVISIBLE);
				DialogHelper.ShowMessageWindow(UpdateActivity.this, title, string);			
			}
		});
		
	}
	/** show message for updates state */
	@Override
	public void showMessage(final int titleInt, final int messageInt)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				bar.setVisibility(View.INVISIBLE);
				// A title id of 0 means no title and yields an empty string instead of looking up
				// resource 0, which getString would reject.
				DialogHelper.ShowMessageWindow(UpdateActivity.this, titleInt==0?"":getString(titleInt), getString(messageInt));			
			}
		});
		
	}

	/** show count of install updates for updates state */
	@Override
	public void setVisibleInstallCount(final int countProdukt,final String count) 
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				bar.setVisibility(View.INVISIBLE);
				// The singular format is built first and replaced when more than one product is
				// found. With countProdukt 3 the plural resource receives 3 and the total from
				// getUpdateSize, while with 1 the singular text stays.
				String updateByte = String.format(getString(R.string.updater_text_install_count),countProdukt,UpdateFactory.getInstance().getUpdateSize());
				if(countProdukt > 1)
				{
					
					updateByte = String.format(getString(R.string.updater_text_install_counts),countProdukt,UpdateFactory.getInstance().getUpdateSize());
				}
				updateButton.setClickable(true);
				updateButton.setText(updateByte);
				// From this state on, a tap installs instead of checking.
				updateButton.setOnClickListener(buttonInstallProductsOnClickListener);	
			}
		});
		
	}

	/** set install prepare for updates state */
	@Override
	public void setVisibleInstallingPrepare() 
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				bar.setVisibility(View.VISIBLE);
				// During preparation the cancel action is shown but disabled, and
				// setVisibleInstallingStart later enables it.
				updateButton.setClickable(false);
				updateButton.setText(R.string.updater_button_Cancel_Updates);
				updateButton.setOnClickListener(buttonCancelProductsOnClickListener);
				
			}
		});
		
	}

	/** set state of start install for updates state */
	@Override
	public void setVisibleInstallingStart()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				bar.setVisibility(View.INVISIBLE);
				updateButton.setClickable(true);
				updateButton.setText(R.string.updater_button_Cancel_Updates);
				updateButton.setOnClickListener(buttonCancelProductsOnClickListener);			
			}
		});
		
	}
	
	/** show list of install products */
	@Override
	public void showListProducts(ArrayList<DownloadItem> downloadItems) 
	{
		// The adapter is built on the calling thread and attached on the UI thread.
		// setVisibleInstallingStart is queued first, so the button switches to cancel before the
		// list appears.
		final UpdaterListAdapter adapter=new UpdaterListAdapter(UpdateActivity.this,downloadItems);
		setVisibleInstallingStart();
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{	
				listViewInstall.setAdapter(adapter);
			}
		});
			
	}

	/** set install state of products*/
	@Override
	public void setVisibleStateInstall(final ActionItem actionItem,final float size, final float process) 
	{
		// Progress is dropped while no list is attached, which is before showListProducts and
		// after setVisibleDefault. The cast holds because showListProducts is the only place that
		// attaches a non-null adapter.
		if(listViewInstall.getAdapter()!=null)
		{
			final UpdaterListAdapter adapter=(UpdaterListAdapter)listViewInstall.getAdapter();
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					adapter.setProgress(actionItem, size, process);
				}
			});
			
		}
	}

	/** set download state of products*/
	@Override
	public void setVisibleStateDownload(final ActionItem actionItem,final float size, final float procents) 
	{
		// Follows the same path as install progress: without an attached list the update is
		// dropped.
		if(listViewInstall.getAdapter()!=null)
		{
			final UpdaterListAdapter adapter=(UpdaterListAdapter)listViewInstall.getAdapter();
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					adapter.setProgress(actionItem, size, procents);
				}
			});
		
		}
	}

	/** destroy activity */
	@Override
	public void onDestroy()
	{
		// Unregistering first keeps later factory callbacks from reaching this destroyed
		// activity's views.
		UpdateFactory.getInstance().setOnInterfaceChangeForUpdates(null);
		bar.setVisibility(View.GONE);
		// refresh timer for updates
		((BaseTabActivity)getParent()).startUpdateTimerTaskDaily();
        super.onDestroy();
    }

	 //when press back button
	 @Override
	 public void onBackPressed() 
	 {
		 getParent().onBackPressed();
	 }

	@Override
	public void showConfigurateUpdates() 
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// showDialog caches the dialog by id. hideConfigurateUpdates uses removeDialog, so
				// the next show builds a fresh dialog through onCreateDialog.
				showDialog(DIALOG_CONFIGURATE_UPDATER);
			}
		});		
	}	

	@Override
	public void hideConfigurateUpdates() 
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				removeDialog(DIALOG_CONFIGURATE_UPDATER);
			}
		});
		
	}   
	/**
	 *  get context
	 */
	@Override
	public Context getContext() 
	{
		// The factory gets the parent tab activity as its context, not this embedded activity.
		return this.getParent();
	}
	
}
