/*
 * Lists the installed components that have a matching catalog product, each with its icon, name, a
 * manage button and, when licensed, an expiry date. onStart shows a blocking progress dialog and
 * starts thread t, which loads components. It then either builds the list at once, when products
 * are already held, or asks handlerGetCatalog to fetch them first. Both handlers run on the UI
 * thread, and handlerSetListAdapter hides the dialog and sets a new adapter. onDestroy interrupts
 * a loader that is still running.
 */
package zalnorix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.Work_Json;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.bll.lancher.IndirectComponent;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.medical.views.R;

public class ProductManageActivity extends BaseChildActivity {

	private ListView listView;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is the whole content view, built in code with the parent as context.
		listView = new ListView(getParent());
		setContentView(listView);
		progressDialog = new ProgressDialog(getParent());
		// Not cancelable, so it stays until a handler hides it or back or pause dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.dialog_msg_load));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart shows the dialog and starts a new loader, replacing t.
		progressDialog.show();
		t = new Thread(){

			@Override
			public synchronized void run() {
				ComponentFactory.getInstance().loadComponents(getParent());
				// A loader interrupted by onDestroy posts no result.
				if (isInterrupted())
					return;
				
				// Products already held skip the fetch and go straight to building the list.
				if (Work_Json.getProducts_Array() != null && Work_Json.getProducts_Array().length() > 0) {
					handlerSetListAdapter.sendEmptyMessage(0);
					Log.e("json not null", "");
				} else {
					Log.e("json need loadind", "");
					handlerGetCatalog.sendEmptyMessage(0);
				}
				
			}
			
		};	
		t.start();
	}

	private Handler handlerGetCatalog = new Handler() {
		public void handleMessage(Message msg) {
			// Online, the product fetch is started with handlerSetListAdapter passed along;
			// offline, the dialog is hidden and a connection error appears.
			if (ClientServerFactory.isOnline(getParent())) {
				Work_Json.getJSONProducts(handlerSetListAdapter, getParent());
			} else {
				progressDialog.hide();
				DialogHelper.showErrorWindow(getParent(),
						getString(R.string.error_connection),
						getString(R.string.dialog_button_close));
			}
		}
	};

	private Handler handlerSetListAdapter = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.hide();
			Log.e("set adapter", "");
			// Each call builds a fresh adapter, which inflates every row up front.
			listView.setAdapter(new ProductManageAdapter(getParent()));
		}
	};
	Thread t;
	@Override
	public void onBackPressed() {
		// The dialog is dismissed before back goes to the parent, so it does not outlive this
		// screen.
		if(progressDialog!=null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		
		getParent().onBackPressed();
	}
	
	@Override
	public boolean onSearchRequested() {
    	return getParent().onSearchRequested();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(progressDialog!=null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// A loader still running when the screen is destroyed is interrupted (Android has no Thread.stop).
		if(t!=null && t.isAlive())
			t.interrupt();
		super.onDestroy();
	}
	
	/**
	 * Holds rows built in the constructor instead of recycling them: getView ignores convertView
	 * and returns the prebuilt view for the position.
	 */
	private class ProductManageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		ArrayList<View> views;
		

		public ProductManageAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			views = new ArrayList<View>();
			// With no products held, the adapter stays empty and the list shows nothing.
			if (Work_Json.getProducts_Array() != null && Work_Json.getProducts_Array().length() > 0) {
				ArrayList<Component> componentsInstalled = ComponentFactory.getInstance().getComponentsInstalled();
				

				for(Component component: componentsInstalled){
					
					// An installed component is listed only when the catalog has a product with
					// its UniqueID.
					if (Work_Json.getProductById(component.UniqueID) != null){
					View convertView = mInflater.inflate(R.layout.lancher_product_manage_list_item, null);
					ImageView icon = (ImageView) convertView.findViewById(R.id.ImageViewIcon1);
					TextView label = (TextView) convertView.findViewById(R.id.TextViewLable);
					TextView dateText = (TextView) convertView.findViewById(R.id.TextViewDateExpirade);
					Button button = (Button) convertView.findViewById(R.id.ButtonManage);
					// A missing or unreadable icon file decodes to null, and the app icon is used
					// instead; either way the corners are rounded.
					Bitmap btmpImage = BitmapFactory.decodeFile(component.iconPath);
					if(btmpImage!=null){
						icon.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(btmpImage));
					}else{
						icon.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon)));
					}
					label.setText(component.componentName);							
					// The button carries the component id in its tag, which the click reads back
					// to open that component.
					button.setTag(component.UniqueID);
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							openComponent(v.getTag().toString());
							
						}
					});
					views.add(convertView);
					SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yyyy");
					// Every listed component is cast to IndirectComponent; a non-empty license
					// type shows the expiry as day.month.four-digit year after the preview prefix,
					// otherwise the date line is hidden.
					if(((IndirectComponent)component).getComponentLicense().licenseType.length()>0){
					String formatDate = dateformat.format (((IndirectComponent)component).getComponentLicense().expirationDate);
					dateText.setText(context.getString(R.string.catalog_msg_preview_expiers)+formatDate);
					dateText.setVisibility(View.VISIBLE);
					}
					else
					{
						dateText.setVisibility(View.GONE);
					}
					
				}
				}
			} else {
				Log.e("JSON NULL", "null");
			}
		}
		
		/**
		 * The grandparent activity must be a LancherTabActivity; it opens the detail screen for
		 * the id.
		 */
		public void openComponent(String UniqueID) {
			((LancherTabActivity)getParent().getParent()).startCatalogDetailBayActivity(UniqueID);
		}

		
		@Override
		public int getCount() {
			return views.size();
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			// A position past the built rows gives null.
			if(views.size()>position){
				v = views.get(position);
			}
			
			return v;
		}
		@Override
		public Object getItem(int arg0) {
			// Returns the row view itself; items have no separate data object.
			return views.get(arg0);
		}

		
		@Override
		public long getItemId(int position) {
			// Ids are simply the positions.
			return position;
		}
	}
}
