/*
 * Shows the library grid of visible components next to a header image, laid out by screen
 * orientation. onStart applies the layout, loads components on a background thread when external
 * storage is mounted, and registers with the parent BaseTabActivity for change callbacks, which
 * onStop and onDestroy unregister. The worker fetches visible components, asks ComponentFactory to
 * load them if none are visible, and posts the list to a Handler that builds the adapter and click
 * listener on the UI thread. A tapped item is resolved from the view tag or the adapter's uid and
 * preloaded with the parent activity as context.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.controls.LibraryComponentAdapter;
import zalnorix.medical.views.R;

public class LibraryActivity extends Activity implements BaseTabActivity.onComponentsChanged{
	
	/**
	 * Last loader thread; setGridOfComponents starts a new one only when this is null or
	 * terminated, so repeated starts and change callbacks during a load do not run loaders side by
	 * side.
	 */
	private Thread threadGetComponent;
	
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	    setContentView(R.layout.lancher_library_layout);
	}
	
	 
    public void onStart(){
    	 super.onStart();
    	 setDisplayOfLancher();
    	 // Without mounted storage the grid is left as it is. The parent cast requires this
    	 // activity to be hosted inside a BaseTabActivity.
    	 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
    		 setGridOfComponents();
    	  ((BaseTabActivity)getParent()).setComponentsChanged(this);
    } 
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	Log.v("Configuration.","onConfigurationChanged");
    	
    	// Only the layout is redone on rotation; the component list is not reloaded.
    	setDisplayOfLancher();
    	
    }
    
    /**
     * Portrait puts the header above the grid at full width; landscape puts it in a full-height
     * column left of the grid with the landscape header image. Both then size the header with
     * makeResize, set the column width and update the build label.
     */
    private void setDisplayOfLancher(){
    	
    	Display d = getWindowManager().getDefaultDisplay();
    		RelativeLayout relativeLayoutGrid = (RelativeLayout)findViewById(R.id.RelativeLayoutGrid);
    		ImageView  imageViewHeader = (ImageView)findViewById(R.id.HeaderImage);
    		GridView gridViewBody = (GridView)findViewById(R.id.gridComponents);
    		ViewGroup viewGroupHeaderContainer = (ViewGroup)findViewById(R.id.HeaderContainer);
    	// Orientation is judged from the raw display width and height, not from the configuration.
    	if(d.getWidth() < d.getHeight()){
    		
    	    imageViewHeader.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
    	   	imageViewHeader.setImageResource(R.drawable.background_head);
    	   	
    	    
    	   	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	   	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	   	layoutParams.addRule(RelativeLayout.BELOW, R.id.HeaderContainer);
    	   	gridViewBody.setLayoutParams(layoutParams);

    	   	
    	   	viewGroupHeaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
    	   	// This must come after setLayoutParams above, because makeResize edits the header's
    	   	// new params in place.
    	   	makeResize(R.drawable.background_head,this.findViewById(R.id.HeaderImage).getLayoutParams());
    	   	
    	}else{
    		
    		imageViewHeader.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
    		imageViewHeader.setImageResource(R.drawable.background_head_l);
    		
    		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.HeaderContainer);
    		gridViewBody.setLayoutParams(layoutParams);
    		
    		
    		viewGroupHeaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.FILL_PARENT));
    		makeResize(R.drawable.background_head_l,this.findViewById(R.id.HeaderImage).getLayoutParams());
    	}
    	relativeLayoutGrid.requestLayout();
 	    
 	   setGridListDisplay();
 	   setBuildtext();
  
    }
    
    /**
     * The label is shown only when build_mode equals "debug", with the parent package's version;
     * otherwise it is hidden. If the package lookup fails the text is left unchanged.
     */
    public void setBuildtext(){
    	 TextView textBuild = (TextView)findViewById(R.id.TextViewBuild);
    	 
    	 if(getString(R.string.build_mode).equals("debug") ==  true){
    		 try {
				 
    			 // For example, versionName 1.2 and versionCode 12 give the account_build text
    			 // followed by " 1.2 (12)".
    			 String build_text = String.format(getString(R.string.account_build)+" %s (%s)",
    					 getPackageManager().getPackageInfo(getParent().getPackageName(), 0).versionName,
    					 getPackageManager().getPackageInfo(getParent().getPackageName(), 0).versionCode);
				
    					 textBuild.setText(build_text);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
    	 }else
    		 textBuild.setVisibility(View.GONE);
    }
    
    /**
     * Decodes only the bitmap bounds and writes a scaled size into params that keeps the image's
     * aspect ratio. Landscape fits the height to the display height minus 55 times the window
     * scale; portrait fits the width to the display width. When the target already equals the
     * image size the natural size is kept.
     */
    public void makeResize(int resourceID,ViewGroup.LayoutParams params){
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	 opt.inJustDecodeBounds=true;
    	Display d = this.getWindowManager().getDefaultDisplay();
    	BitmapFactory.decodeResource(getResources(), resourceID, opt);
    	if(d.getWidth() > d.getHeight()){
    		int heightView =(int) (d.getHeight() - (55.0F * (ApplicationPDB.getInstance().getWindowScale())));
    		// E.g. display height 480 with window scale 1.0 gives target 425; an 300x850 image
    		// gives scale 2.0, so params become 425 high and 150 wide.
    		if(heightView != opt.outHeight){
	    		float scale =(float)opt.outHeight/heightView;
	    		
	    		params.height = heightView;
	    		params.width = (int)(opt.outWidth/scale);
    		}else{

	    		params.width = opt.outWidth;
		    	params.height = opt.outHeight;
    		}
    	}else{
    		if(d.getWidth() != opt.outWidth){
    		// E.g. display width 480 and a 960x200 image give scale 2.0, so params become 480 wide
    		// and 100 high.
    		float scale =(float)opt.outWidth/d.getWidth();
    		params.width = d.getWidth();
	    	params.height = (int)(opt.outHeight/scale);
    		}else{

	    		params.width = opt.outWidth;
		    	params.height = opt.outHeight;
 
    		}
    	}
    }
    
    public void setGridListDisplay(){
    	Display d = getWindowManager().getDefaultDisplay();
 	   // Integer division: a 480-wide portrait display gives 460/4 = 115 pixels, an 800-wide
 	   // landscape one 780/6 = 130.
 	   int widthWindow = d.getWidth() - 20;
 	   int columnWidth = widthWindow / 4;
 	   if(d.getWidth() > d.getHeight()){
 		 columnWidth = widthWindow / 6;
 	   }
 	   GridView gridComponents = (GridView) findViewById(R.id.gridComponents);
 	   gridComponents.setColumnWidth(columnWidth);
    }
    
    
    public void setGridOfComponents() {
			if (threadGetComponent == null
					|| threadGetComponent.getState() == Thread.State.TERMINATED) {
				threadGetComponent = new Thread(runnableGetComponents,"threadGetComponent");
				threadGetComponent.start();
			}
	 
	}
   
    /**
     * Runs off the UI thread and only hands results to the Handler, which does all view work.
     */
    Runnable runnableGetComponents = new Runnable() {
		public void run() {
		
			ArrayList<Component> cList = ComponentFactory.getInstance().getVisibleComponent();
			if (cList.size() > 0) {
				Message msg = new Message();
				msg.obj = cList;
				handlerSetComponentsGrid.sendMessage(msg);
			} else {
				// Loading uses the parent activity as context, then the visible list is read
				// again.
				ComponentFactory.getInstance()
						.loadComponents(getParent());
				cList = ComponentFactory.getInstance().getVisibleComponent();
				if (cList.size() > 0) {
					Message msg = new Message();
					msg.obj = cList;
					handlerSetComponentsGrid
							.sendMessage(msg);
				} else {
					// When nothing is visible even after loading, a message with what 0 and no
					// list is sent.
					handlerSetComponentsGrid.sendEmptyMessage(0);
				}

			}
		}
	};

	/**
	 * Created as a field on the UI thread, so it is bound to the main looper and handleMessage
	 * runs there.
	 */
	Handler handlerSetComponentsGrid = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
								
				final ArrayList<Component> cList = (ArrayList<Component>) msg.obj;

				final GridView gridview = (GridView) findViewById(R.id.gridComponents);
				// Each delivered list gets a new adapter and click listener, replacing the
				// previous ones.
				final LibraryComponentAdapter gridComponentAdapter = new LibraryComponentAdapter(
						getParent(), cList);
				gridview.setAdapter(gridComponentAdapter);
				
				
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						 
						// Tagged views carry their Component; untagged ones are looked up by the
						// uid the adapter holds at that position.
						if (arg1.getTag() != null) {
							Component currentComponent =(Component) arg1.getTag();
							currentComponent.PreLoadComponenet(getParent());
						}else{
							Component currentComponent =ComponentFactory.getInstance().getComponentByUID(gridComponentAdapter.getComponentUid(arg2) );
							currentComponent.PreLoadComponenet(getParent());
						}
						
					}
				});
				 
				
			}

		};
	};

	   
	    @Override
		protected void onDestroy() {
	    	super.onDestroy();
	    	Log.i(this.getClass().getName(), "onDestroy");
	    	((BaseTabActivity)getParent()).setComponentsChanged(null);
		}
	    
	    @Override
	    protected void onStop() {
	    	// Unregistering on stop means change callbacks reach this screen only while it is
	    	// started; onStart registers it again.
	    	super.onStop();
	    	((BaseTabActivity)getParent()).setComponentsChanged(null);
	    }
	    
        @Override
        public void onBackPressed() {
              // Back is forwarded to the parent activity's own back handling.
              getParent().onBackPressed();
        }

		/**
		 * Called when the component list changes; reloads the grid.
		 */
		public void componentListChanged() {
			setGridOfComponents();
		}
}
