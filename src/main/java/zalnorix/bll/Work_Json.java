/*
 * Downloads a JSON catalog once, caches it in a static field, and looks products up in its
 * "catalog"/"products" array. get_json fetches synchronously, while getJSONProducts fetches on a
 * new thread and reports through a Handler message: what 1 means loaded or already cached, -1
 * means failure. The lookup methods read only the cached object, so a load has to finish before
 * they are called.
 */
package zalnorix.bll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work_Json {
	private static JSONObject json=null;
	static int hash=0;

	public static JSONObject get_json(String str) throws JSONException{
		// Once the cache is set, str is ignored and the cached object is returned with no new
		// request.
		if (json==null){
			try{
				URL UrlMessage=new URL(str);
				HttpURLConnection conn=(HttpURLConnection)UrlMessage.openConnection();
				int response=conn.getResponseCode();
				if (response==HttpURLConnection.HTTP_OK){
					Log.e("Connection", "RETURN CODE: "+response);
					InputStream is=conn.getInputStream();
					BufferedReader bb=new BufferedReader(new InputStreamReader(is));
					String line;
					String jsonstr="";
					while((line=bb.readLine())!=null){
						jsonstr+=line;
					}
					try{				
						// A parse failure leaves the cache null, so the next call requests the URL
						// again.
						json=new JSONObject(jsonstr);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Log.e("Connection", "INCORRECT RETURN CODE: "+response);					
				}	
			}catch(MalformedURLException e){					
				e.printStackTrace();
			}
			catch (IOException e) {				
				e.printStackTrace();
			}
			return json;
		}else return json;
	}
	
	
	//return JSONObject's product with specific name
	public static JSONObject getProductByName(String name){
		JSONObject product = new JSONObject();
		JSONArray products_ar=null;
		try {
			products_ar=json.getJSONObject("catalog").getJSONArray("products");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
		// A non-matching element is set to null before the next pass, so the result is the first
		// match or null; an empty array skips the loop and returns the fresh empty object.
		for(int i=0;i<products_ar.length();i++){
			product=products_ar.getJSONObject(i);
			if(product.getString("name").equals(name)){
				break;
			}
			product = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return product;
	}
	 public static JSONArray getProducts_Array(){
		 JSONArray products_ar=null;
		 if(json!=null)
			try {
				products_ar = json.getJSONObject("catalog").getJSONArray("products");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 else products_ar=null;
		 return products_ar;	 
	 }
	public static JSONObject getProductById(String id){
		JSONObject product = null;
		if(json == null)
			product = null;
		else {
			product = new JSONObject();
		JSONArray products_ar=null;
		try {
			products_ar=json.getJSONObject("catalog").getJSONArray("products");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
		// Same search as getProductByName, matching on the "pdav-uniqueid" value instead of the
		// name.
		for(int i=0;i<products_ar.length();i++){
			product=products_ar.getJSONObject(i);
			if(product.getString("pdav-uniqueid").equals(id)){
				break;
			}
			product = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		return product;
	}
	public static void getJSONProducts(final Handler callbackHandler, final Context mContext){
		// With the cache already set, no thread starts and what=1 is sent at once from the
		// caller's thread.
		if (json == null){
			final Thread init_thread = new Thread(new Runnable() {

				@Override
				public void run() {
					URL myurl = NetProcess.getInstance(mContext).getProductsUrl();
					HttpURLConnection con = null;
					try {
						con = (HttpURLConnection) myurl.openConnection();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					Message msg = new Message();
					try {
						
						InputStream ins = con.getInputStream();
						BufferedReader buffer = new BufferedReader(
								new InputStreamReader(ins));
						String s;
						String json_str="";
						while ((s=buffer.readLine()) != null){
							json_str = json_str+s;
							}
						if(json_str!=null){	
							json = new JSONObject(json_str);
							msg.what=1;
							}
						} catch (Exception e) {
							msg.what=-1;
							e.printStackTrace();
							
						}
					// Sent from the worker thread; the Handler delivers it on the thread of its
					// own Looper.
					callbackHandler.sendMessage(msg);
				}			
			});
			init_thread.start();
		} else {
		
			Message msg = new Message();
			msg.what = 1;
			callbackHandler.sendMessage(msg);
			
		}
	}
}
