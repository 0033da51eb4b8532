/*
 * Tab host that embeds child activities through a LocalActivityManager and keeps its own stack of
 * them. It swaps the tab content area to the top child's window and mirrors that child's title in
 * a custom title bar; pop at the bottom of the stack asks whether to exit. While started, it
 * receives update counts through UpdateFactory, schedules update checks on a timer and marks the
 * fifth tab when updates exist. It also reloads components in a background task and reports
 * completion to an onComponentsChanged listener.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.medical.views.R;

public class BaseTabActivity extends TabActivity implements UpdateFactory.onUpdateCountChanged {

	/**
	 * Screens started through push, newest on top; pop parses their ids as tab indexes.
	 */
	protected Stack<ActivityStackItem> stack;
	/**
	 * The tab content frame, set by setContentView(int), which must run before
	 * setContentView(View) or setTitle.
	 */
	private ViewGroup contentView;
	/**
	 * True only until the custom title layout is installed, so that layout is applied once.
	 */
	private boolean customTitleSupported;
	private TextView titleTextView;
	private View parentTitleView;
	private Timer timerUpdate;
	private TimerTask timerTask;
	TimerTask timerTaskAnimateJump;
	Handler handler = new Handler();
	/**
	 * The last component-reload task, checked so that a second reload does not start while it
	 * runs.
	 */
	UpdateComponentsAsyncTask updateTask;
	private onComponentsChanged componentsChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before any content is set, so the custom title is
		// requested here and installed later in setContentView(int).
		customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if (stack == null) {
			stack = new Stack<ActivityStackItem>();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LocalActivityManager localActivityManager = getLocalActivityManager();
		// Only the visible child is told about the configuration change; children below it are
		// not.
		if (stack.size() > 0) {
			ActivityStackItem peek = stack.peek();
			Activity activity = localActivityManager.getActivity(peek.id);
			if (activity != null) {
				activity.onConfigurationChanged(newConfig);
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Update-count callbacks reach this activity only between onStart and onStop.
		UpdateFactory.getInstance().setUpdateCountChanged(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		UpdateFactory.getInstance().setUpdateCountChanged(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stack.clear();
		if (timerUpdate != null)
			timerUpdate.cancel();
		if (timerUpdate != null)
			timerTask.cancel();
		ApplicationPDB.destroy();
	}

	public void startUpdateTimerTask() {
		int delay = 0; // no delay.
		// With zero delay, the first check runs as soon as the timer starts.
		int period = 300000; // repeat every 5 min.
		if (timerUpdate != null)
			timerUpdate.cancel();
		timerUpdate = new Timer();

		if (timerTask != null)
			timerTask.cancel();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				UpdateFactory.getInstance().startCheckForUpdates(BaseTabActivity.this);
			}
		};

		timerUpdate.scheduleAtFixedRate(timerTask, delay, period);
	}

	public void startUpdateTimerTaskDaily() {
		int delay = 86400000; // delay for 1 day.
		int period = 86400000; // repeat every day.
		// Any earlier schedule, such as the five-minute one, is cancelled first, so only one timer
		// checks for updates.
		if (timerUpdate != null)
			timerUpdate.cancel();
		timerUpdate = new Timer();

		if (timerTask != null)
			timerTask.cancel();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				UpdateFactory.getInstance().startCheckForUpdates(BaseTabActivity.this);
			}
		};

		timerUpdate.scheduleAtFixedRate(timerTask, delay, period);
	}

	public void stopUpdateTimerTask() {
		if (timerUpdate != null)
			timerUpdate.cancel();
		timerUpdate = null;
		if (timerTask != null)
			timerTask.cancel();
		timerTask = null;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.lancher_titlebar);
			customTitleSupported = false;
		}
		// Caches the views that setContentView(View) and setTitle depend on; the layout must
		// contain a tabcontent frame and the title bar text view.
		contentView = (ViewGroup) findViewById(android.R.id.tabcontent);
		titleTextView = (TextView) findViewById(R.id.TextView01_TitleBar);
		parentTitleView = (ViewGroup) titleTextView.getParent();
		((View)parentTitleView.getParent()).setBackgroundResource(R.drawable.lancher_tab_gradient_bg);

	}

	@Override
	public void setContentView(View view) {
		contentView.removeAllViews();
		// A decor view reused after pop may still be attached to an earlier parent, and addView
		// throws for a view that already has one, so it is detached first.
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		contentView.addView(view);
	}

	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
		super.onChildTitleChanged(childActivity, title);
		if (title.length() > 0) {
			showTitleBar();
		} else {
			hideTitleBar();
		}
	}

	@Override
	public void setTitle(CharSequence cs) {
		titleTextView.setText(cs);
	}

	protected void showTitleBar() {
		((View)parentTitleView.getParent()).setVisibility(View.VISIBLE);
	}

	protected void hideTitleBar() {
		((View)parentTitleView.getParent()).setVisibility(View.GONE);
	}

	/**
	 * Pushing the id already on top does nothing. Otherwise a plain child on top is destroyed
	 * without finishing before the new child starts, while a BaseActivityStack on top is kept
	 * alive so its inner screens survive.
	 */
	public void push(String id, Intent intent) {
		ActivityStackItem item = new ActivityStackItem();
		item.id = id;
		item.intent = intent;

		LocalActivityManager localActivityManager = getLocalActivityManager();
		if (stack.size() == 0) {
			Window window = localActivityManager.startActivity(id,	item.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			setContentView(window.getDecorView());
			stack.push(item);
			setTitleOnTabChanged(localActivityManager.getActivity(item.id));
		} else if (!stack.peek().id.equals(id)) {
			Activity peek = localActivityManager.getActivity(stack.peek().id);
			if (!(peek instanceof BaseActivityStack))
				localActivityManager.destroyActivity(stack.peek().id, false);
			Window window = getLocalActivityManager().startActivity(id,
					item.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			setContentView(window.getDecorView());
			stack.push(item);
			setTitleOnTabChanged(localActivityManager.getActivity(item.id));
		}
	}

	public void pop() {
		// At the bottom of the stack, back shows the exit confirmation instead of removing the
		// last screen.
		if (stack.size() <= 1) {
			exitApplication((DialogInterface.OnClickListener) null);
		} else {
			LocalActivityManager manager = getLocalActivityManager();
			ActivityStackItem item = stack.pop();
			manager.destroyActivity(item.id, false);

			Window newWindow;
			// A nested stack is restarted with SINGLE_TOP so its existing instance receives the
			// intent rather than being replaced; other children use CLEAR_TOP.
			if (manager.getActivity(stack.peek().id) instanceof BaseActivityStack)
				newWindow = getLocalActivityManager().startActivity(
						stack.peek().id,
						stack.peek().intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			else
				newWindow = getLocalActivityManager().startActivity(
						stack.peek().id,
						stack.peek().intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

			if (newWindow != null && newWindow.getDecorView() != null) {
				// Ids must be decimal tab indexes here; for example, an item with id "2" selects
				// the third tab.
				int currentTab = Integer.parseInt(stack.peek().id, 10);
				getTabHost().setCurrentTab(currentTab);
				setContentView(newWindow.getDecorView());
				setTitleOnTabChanged(manager.getActivity(stack.peek().id));
			} else
				pop();
		}
	}

	/**
	 * The tab's tag is the decimal id, and its content is an empty placeholder, because the real
	 * content is swapped into the tab content frame by setContentView(View).
	 */
	protected void addTab(int id, int stringResourceID, int tabImage) {
		TabHost tabHost = this.getTabHost();
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(id));

		View tabView = createTabView(id, stringResourceID, tabImage, tabHost);

		tabSpec.setIndicator(tabView);
		tabSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return new View(BaseTabActivity.this);
			}
		});
		tabView.setTag(id);
		tabHost.addTab(tabSpec);

	}

	private View createTabView(final int id, final int stringId, int imageID,
			final TabHost tabHost) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.lancher_tab_indicator,
				getTabWidget(), false);
		view.setId(id);
		TextView tv = (TextView) view.findViewById(R.id.title);
		if (tv != null)
			tv.setText(stringId);
		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		iv.setImageResource(imageID);
		return view;
	}

	public void showMarkOnUpdate(int count) {

		// The update mark lives on the fifth tab, index 4.
		View view = getTabHost().getTabWidget().getChildAt(4);
		if (count > 0) {
			view.findViewById(R.id.LinearLayoutMark).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.TextViewMark)).setText("" + count);
			startJumpAnimation();
		} else {
			stopAnimation();
			view.findViewById(R.id.LinearLayoutMark).setVisibility(View.INVISIBLE);
		}
	}

	private void showDialogCountUpdates() {
		if (getTabHost().getCurrentTab() != 4) {
			DialogHelper.showPromptAvailableUpdatesFromLancher(this);
		}
	}

	private void startJumpAnimation() {
		if (timerTaskAnimateJump != null)
			timerTaskAnimateJump.cancel();
		timerTaskAnimateJump = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						View view = getTabHost().getTabWidget().getChildAt(4);
						view.findViewById(R.id.LinearLayoutMark).startAnimation(AnimationUtils.loadAnimation(BaseTabActivity.this, R.anim.lancher_jamp));
								
					}
				});
			}
		};
		Timer timer = new Timer();
		// Replays the jump animation every 3 seconds, posting it to the UI thread because a
		// TimerTask runs on the timer's own thread.
		timer.scheduleAtFixedRate(timerTaskAnimateJump, 0l, 3000l);
	}

	private void stopAnimation() {
		if (timerTaskAnimateJump != null)
			timerTaskAnimateJump.cancel();
		timerTaskAnimateJump = null;
	}

	/**
	 * Shows or hides the title bar depending on whether the child's title is empty, and copies the
	 * title into the text view in both cases.
	 */
	private void setTitleOnTabChanged(Activity activity) {
		if (activity.getTitle().length() > 0) {
			showTitleBar();
			setTitle(activity.getTitle());
		} else {
			hideTitleBar();
			setTitle(activity.getTitle());
		}
	}

	public void exitApplication(final DialogInterface.OnClickListener clickListener) {
		// Shows a confirmation dialog built by DialogHelper; this method finishes nothing by
		// itself.
		DialogHelper.ShowMessageWindowExit(BaseTabActivity.this,
				getString(R.string.splash_screen_Do_you_exit));

	}

	public void exitApplication() {
		// Clears the screen stack, then ends the whole process.
		stack.clear();
		System.exit(0);
		finish();
	}

	/**********************************************************************************************************************************************************************************
	 * Update components
	 ********************************************************************************************************************************************************************************/
	@Override
	public void setCountUpdates(final int count) {
		// The count can arrive from a background update check, so the mark and the prompt are
		// applied through the handler created with this activity.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showMarkOnUpdate(count);
				showDialogCountUpdates();
			}
		});
	}

	/**
	 * Called when one update item finishes; it reloads components through the same path as
	 * setUpdateFinish.
	 */
	@Override
	public void setUpdateOneItemFinish() {
		// start a new task only if none is running
		if (updateTask == null
				|| (updateTask != null && updateTask.getStatus() != AsyncTask.Status.RUNNING)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateTask = new UpdateComponentsAsyncTask();
					// The task is started from the UI thread, because AsyncTask.execute must be
					// called there.
					updateTask.execute("");
				}
			});
		}
	}

	@Override
	public void setUpdateFinish() {
		// start a new task only if none is running
		if (updateTask == null
				|| (updateTask != null && updateTask.getStatus() != AsyncTask.Status.RUNNING)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateTask = new UpdateComponentsAsyncTask();
					updateTask.execute("");
				}
			});
		}
	}

	/**
	 * Adds components through ComponentFactory off the UI thread, then notifies the listener on
	 * the UI thread.
	 */
	class UpdateComponentsAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected synchronized Void doInBackground(String... params) {
			if (BaseTabActivity.this != null)
				ComponentFactory.getInstance()
						.addComponent(BaseTabActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(componentsChanged != null){
				componentsChanged.componentListChanged();
			}
		}
	}

	public onComponentsChanged getComponentsChanged() {
		return componentsChanged;
	}

	public void setComponentsChanged(onComponentsChanged componentsChanged) {
		this.componentsChanged = componentsChanged;
	}

	/**
	 * Called on the UI thread after each background component reload finishes.
	 */
	public interface onComponentsChanged {
		public void componentListChanged();
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Pairs a LocalActivityManager id with the intent used to start it, so pop can restart that
	 * screen.
	 */
	class ActivityStackItem {
		public String id;
		public Intent intent;
	}
}
