package zalnorix.bll.netUpdate;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;

import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;

/**
 * implementation for NetupdateRequest class
 */
public class NetupdateRequest implements Runnable, ResponseListener {
	
	/**
	 * Usage: configure the upload or download with the setters, then call run() on a worker
	 * thread. run() blocks until a response callback or cancel() sets isFinished.
	 */
	private UpdateProfile updateProfile;
	private String action;
	private Map<String, String> parameters;
	private byte[] uploadData;
	private String uploadFile;
	private String downloadFile;
	private byte[] responseData;
	private boolean isFinished;
	private int totalDataSent;
	private int totalDataReceived;
	private ArrayList<Exception> errors;
	
	/**
	 * constructor
	 * @param anUpdateProfile - instance to set fields
	 * @param anAction - String value to set action
	 * @param someParameters - HashMap value to set parameters
	 */
	public NetupdateRequest(UpdateProfile anUpdateProfile, String anAction, Map<String, String> someParameters) {
		updateProfile = anUpdateProfile;
		action = anAction;
		parameters = someParameters;
		errors = new ArrayList<Exception>();		
	}
	/**
	 * forms url for request
	 * @return url to send request
	 */
	public URL getUrl() {
		// Returns null when the profile cannot build a valid URL from the action and parameters.
		return updateProfile.urlForRequest(action, parameters);
	}


	/**
	 * getter for errors
	 * @return list of errors occurred during connection to the server.
	 */
	public ArrayList<Exception> getErrors() { return errors; }
	/**
	 * getter for object this update profile.
	 * @return update profile of this request
	 */
	public UpdateProfile getUpdateProfile() { return updateProfile; }
	/**
	 * getter for action
	 * @return action for request
	 */
	public String getAction() {return action; }
	/**
	 * getter for parameters
	 * @return parameters for request
	 */
	public Map<String, String> getParameters() { return parameters; }
	/**
	 * getter for uploadData
	 * @return uploadData to server
	 */
	public byte[] getUploadData() { return uploadData; }
	/**
	 * setter for uploadData
	 * @param val - new value for uploadData
	 */
	public void uploadData(byte[] val) { uploadData = val; }
	/**
	 * getter for uploadFile
	 * @return name of uploadFile
	 */
	public String getUploadFile() { return uploadFile; }
	/**
	 * setter for uploadFile
	 * @param val - new value for uploadFile
	 */
	public void uploadFile(String val) { uploadFile = val; }
	/**
	 * getter for downloadFile
	 * @return name of downloadFile
	 */
	public String getDownloadFile() { return downloadFile; }
	/**
	 * setter for downloadFile
	 * @param val - new value for downloadFile
	 */
	public void downloadFile(String val) { downloadFile = val; }
	
	/**
	 * getter for responseData
	 * @return responseData from server on request
	 */
	public byte[] getResponseData() { return responseData; }
	/**
	 * getter for totalDataSent
	 * @return totalDataSent to server
	 */
	public int getTotalDataSent() { return totalDataSent; }
	/**
	 * getter for totalDataReceived
	 * @return totalDataReceived from server
	 */
	public int getTotalDataReceived() { return totalDataReceived; }
	/**
	 * getter for isFinished
	 * @return true if Thread of request is finished
	 */
	public boolean getIsFinished() { return isFinished; }
	/**
	 * adds obj to errors list
	 * @param obj - instance for adding to list
	 */
	private synchronized void addError(Exception obj) {
		// Synchronized on this request, the same lock run() holds while waiting for the response.
		errors.add(obj);
	}
	
	/**
	 * called when thread of net request is started
	 */
	public void run() {
			// A request cancelled before it starts sends nothing.
			if (!isFinished) {
				URL url = updateProfile.urlForRequest(action, parameters);
				if (url == null) {
					addError(new Exception("No URL for the request " + action));
					return;
				}
				String NETUPDATE_VERSION = updateProfile.getNetUpdateVersion();
				String UIDeviceCurrentDeviceSystemName = "ANDROID";
				String UIDeviceCurrentDeviceSystemVersion = updateProfile.getDeviceSoftwareVersion();
				// No upload data and no upload file means a GET. Anything to upload means a PUT
				// carrying it as the body.
				if (uploadData == null && uploadFile == null) {
					HttpGet getRequest = new HttpGet(url.toString());
					getRequest.addHeader("User-Agent", "netupdate/"+NETUPDATE_VERSION+" ("+UIDeviceCurrentDeviceSystemName+"/"+UIDeviceCurrentDeviceSystemVersion+")");
					ClientServerFactory clientServer = new ClientServerFactory();
					clientServer.sendRequest(getRequest,this);					
				} else {
					HttpPut putRequest = new HttpPut(url.toString());
					putRequest.addHeader("User-Agent", "netupdate/"+NETUPDATE_VERSION+" ("+UIDeviceCurrentDeviceSystemName+"/"+UIDeviceCurrentDeviceSystemVersion+")");
				    putRequest.addHeader("Content-Type", "text/x-netupdate-request");
					// uploadData takes precedence over uploadFile when both are set. The file is
					// read whole into memory as the body.
					if (uploadData == null) {
						try {
							File file = new File(uploadFile);							 
							FileInputStream fin = new FileInputStream(file);
							uploadData = new byte[(int)file.length()];
							fin.read(uploadData);
							fin.close();
						} catch (IOException ioe) {
							addError(ioe);
							return;
						}
					}
					putRequest.setEntity(new ByteArrayEntity(uploadData));
					// totalDataSent counts body bytes only, not headers.
					if (uploadData != null) {
						totalDataSent = uploadData.length;
					}
					ClientServerFactory clientServer = new ClientServerFactory();
					clientServer.sendRequest(putRequest,this);
				}	
				
				// wait until the response listener marks the request finished
				synchronized(this) {
					// Polls every 300 ms because the callbacks set isFinished without calling
					// notify. An interrupt is only logged, and waiting continues.
					while (!isFinished) {
						try {
							wait(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
	}	
	/**
	 * This only sets the flag. run() stops waiting, and the read loops in the success callback
	 * stop at their next chunk.
	 */
	synchronized public void cancel() {
		isFinished = true;
	}	
	
	
	@Override
	public void onResponseReceivedSuccess(InputStream inputStream) {
		// A request cancelled before the response arrives skips the notification and the body, but
		// is still reported finished below.
		if (!isFinished) {
			NotificationParam notificationParam = new NotificationParam();
			notificationParam.userInfo = new HashMap<>();
			notificationParam.userInfo.put("response","response");
			notificationParam.obj = this;
			NUNotificationCenter.SendNotification(Notifications.NUNotificationNetupdateRequestResponseReceived, notificationParam);			
			if (inputStream != null) {
				try {
					int size;
					byte[] buffer = new byte[128];
					if (downloadFile == null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Reads 128-byte chunks until end of stream or cancel. On cancel, the
						// bytes read so far become responseData.
						while ((size = inputStream.read(buffer)) > 0 && !isFinished) {
							baos.write(buffer, 0, size);
							totalDataReceived += size;
						}
						this.responseData = baos.toByteArray();
					} else {						
						// Opened in append mode, so an existing file at this path keeps its bytes
						// and the new body is written after them.
						FileOutputStream fileOutputStream = new FileOutputStream(downloadFile, true);
						Log.i("downloadFile", "file:"+downloadFile);
						while ((size = inputStream.read(buffer)) > 0 && !isFinished) {
							fileOutputStream.write(buffer, 0, size);
							totalDataReceived += size;
						}
						fileOutputStream.close();
						
					}
				} catch (Exception ioe) {
					// Read and write failures are recorded on the request instead of thrown, and
					// the request still finishes below.
					addError(ioe);
					ioe.printStackTrace();
					ioe.printStackTrace();
				}
			}		
		}		
		// Set on every path so that run() leaves its wait loop.
		isFinished = true;
		// This notification carries no parameter, so listeners cannot tell from it which request
		// ended.
		NUNotificationCenter.SendNotification(Notifications.NUNotificationNetupdateRequestFinished, null);
	}
	@Override
	public void onResponseReceivedError(String errorMessage) {
		NotificationParam param = new NotificationParam();
		param.name = "NetupdateRequest";
		param.userInfo = new HashMap<>();
		param.userInfo.put("error",errorMessage);
		param.obj = this;
		// The Failed notification goes out before the error is added, so a listener handling it
		// does not yet see this message in getErrors().
		NUNotificationCenter.SendNotification(Notifications.NUNotificationNetupdateRequestFailed, param);
		addError(new Exception(errorMessage));
		// Marking finished lets run() return after a failure.
		isFinished = true;
		
	}

}
