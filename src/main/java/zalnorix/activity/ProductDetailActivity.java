/*
 * Shows one product: its name as title and heading, a web page loaded from the desc extra, and an
 * icon read from the cache storage folder by the icon number. Tapping the layout or the detail
 * image pushes DetailBayActivity onto the parent stack with the name and product id, and greys the
 * image. Back is handed to the parent.
 */
package zalnorix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Random;

import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.ActivityStackCatalog;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.medical.views.R;

public class ProductDetailActivity extends BaseChildActivity {

	JSONObject product = null;

	private WebView webView;

	int iconpath;
	private ImageView img;

	String desc;

	String id;

	String prod_name;

	private TextView title;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.lancher_category_detail);

		// The extras are read without checks, so the intent must carry them, with desc, prod_name
		// and prod_id set; a missing icon reads as 0.
		Bundle extras = getIntent().getExtras();

		desc = extras.getString("desc");
		prod_name   = extras.getString("prod_name");
		id   = extras.getString("prod_id");
		iconpath = extras.getInt("icon");
		ImageView detailProductImage = (ImageView) findViewById(R.id.DetailProduct);
		setTitle(prod_name);

		
		
		
		
		 View.OnClickListener onClickListener = new View.OnClickListener() {  
	            public void onClick(View v) {  
	               
	               // The intent is built against this activity but pushed onto the parent stack
	               // rather than started here.
	               Intent intent = new Intent(ProductDetailActivity.this, DetailBayActivity.class);
	               intent.putExtra("prod_name", prod_name);
	               intent.putExtra("ProductID", id);
	       	       String activityID = String.valueOf(Math.abs(new Random().nextInt()));
	               ((ActivityStackCatalog)getParent()).push(activityID, intent);
	               // The image turns dark grey after the push.
	               detailProductImage.setBackgroundResource(android.R.color.darker_gray);
	               
	              
	            }  
	        };  
	        View view = findViewById(R.id.lin_layout);  
	        view.setOnClickListener(onClickListener); 
		
		
		title = (TextView) findViewById(R.id.title);
		title.setText(prod_name);
		webView = (WebView) findViewById(R.id.webView1);
		// MyWebViewClient hides the page's notice with a script
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(desc);
		 img = (ImageView) findViewById(R.id.imageView1);
		// The icon file path is the cache folder path, a slash and the icon number, e.g. icon 7
		// gives the cache path followed by /7.
		img.setImageURI(Uri.fromFile(new File(ApplicationPDB.getInstance(getParent().getBaseContext()).getCacheSDStorageAbsolutePath().toString()+"/"+iconpath)));
		Log.e("ICON_PATH",ApplicationPDB.getInstance(getParent()).getCacheSDStorageAbsolutePath().toString()+"/"+iconpath);
		
		detailProductImage.setOnClickListener(onClickListener);
		
	}

	@Override
	protected void onStart() {

		super.onStart();

	}
		
	@Override
	public void onBackPressed() {
		// Back is handled by the parent activity.
		getParent().onBackPressed();
	}

	private class MyWebViewClient extends WebViewClient{

		// hides the last paragraph of the page when it is the "Please note" notice
		@Override
	      public void onPageFinished(WebView view, String url) {	
	      // Runs after every finished page load through a javascript: URL and looks only at the
	      // last paragraph.
	      view.loadUrl(
	      "javascript:(function() { " +
	      " var count=document.getElementsByTagName('p').length;" +
	      " var element1=document.getElementsByTagName('p')[count-1];" +
	      " if(element1.innerHTML.indexOf('<b>Please note:</b>')>-1)"	+		
	      "{ " + 
	      " element1.style.display='none';"  + 
	      " }" +
	      "})()");

	      }
	}

}
