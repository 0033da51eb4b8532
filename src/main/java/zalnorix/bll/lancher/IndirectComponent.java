/*
 * Represents a component whose content is shown by another component, a DirectComponent looked up
 * by targetComponentID. Construction reads settings from the component's plist and works out
 * whether the component is pre-installed; only components that are not pre-installed get license
 * file paths and a ComponetLicense built on first use. PreLoadComponenet is the entry point: it
 * runs getReasoneLocked (signature, version and license checks), may show a trial reminder, then
 * takes the user through license, disclaimer and terms dialogs in that order. Only after all of
 * these does it hand itself to the target's runChildComponent. Agreement flags are kept in shared
 * preferences keyed by UniqueID, so they survive restarts.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;

import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.medical.views.R;
import zalnorix.xml.plist.domain.PList;

public class IndirectComponent extends Component{

	/**
	 * Minimum numeric version the target component must have; overwritten in getPropertyData
	 * whenever a property plist is present.
	 */
	public int				componentMinVersion				= 1;

	String					kComponentParentMinVersion		= "PDAV-MinimumVersion";

	/**
	 * Built on first use by getComponentLicense and left null for pre-installed components;
	 * PreLoadComponenet reads this field directly, so it is only filled once getReasoneLocked has
	 * run.
	 */
	private ComponetLicense cLicense						= null;		
	/**
	 * Both paths stay null for pre-installed components, because the constructor returns before
	 * setting them.
	 */
	public String			componentLicensesPath;
	public String			componentLicensesSignaturePath;
		
	public IndirectComponent(Context localContext, String dirPath, PList aPropertyPlist) 
	{
		super(localContext, dirPath);
		// propertyPlist must be assigned before getPropertyData runs, because the overridden
		// method only reads values when it is non-null.
		propertyPlist=aPropertyPlist;
		
		getPropertyData();
		
		if(isPreInstalled)
			return;
		
		// UniqueID must already hold this component's ID here; getReasoneLocked rebuilds the same
		// paths inline rather than reading these fields.
		componentLicensesPath = ApplicationPDB.getInstance(mContext).getComponenLicenses()+"/"+UniqueID + ".plist";
		componentLicensesSignaturePath = ApplicationPDB.getInstance(mContext).getComponenLicenses()+"/"+UniqueID + ".plist.sig";
		
	}
	
	@Override
	protected void getPropertyData()
	{
		super.getPropertyData();
		
		if(propertyPlist != null) 
		{
			componentMinVersion 	= getPropertyValueInt(kComponentParentMinVersion);
			
			isPreInstalled = isPreinstalled();
			
			ApplicationPDB.getInstance(mContext)
										.getSharedPreferencesBooleanByKey(UniqueID + "_isPreInstalled");
		}
	}
	
	private boolean isPreinstalled() 
	{
		String path = ApplicationPDB.getInstance(mContext).getSharedPreferencesStringByKey(UniqueID + "_installed");
		
		// Pre-installed only when the path stored under UniqueID + "_installed" equals this
		// component's own path; any other stored value, including a missing one, gives false.
		return componentPath.equals(path);
	}

	public ComponetLicense getComponentLicense()
	{
		// Created once and then reused; for pre-installed components this returns null, so callers
		// check isPreInstalled first, as getReasoneLocked and PreLoadComponenet do.
		if(isPreInstalled == false && (cLicense == null))
			cLicense = new ComponetLicense(mContext,componentLicensesPath);
		
		return cLicense;
	}
	
	@Override
	public boolean getReasoneLocked(Context localContext)
	{
		// The cast throws ClassCastException if the UID maps to something other than a
		// DirectComponent; a null result is handled by isComponentLockedByVersion as locked.
		DirectComponent targetComponent = (DirectComponent) ComponentFactory.getInstance().getComponentByUID(this.targetComponentID);
		
		// Pre-installed components skip every check and fall through to unlocked. Otherwise the
		// checks run in a fixed order and the first failure locks, shows one message and returns:
		// license plist signature, Info.plist signature, target version, then license state.
		if(isPreInstalled == false) {
			
			// A negative status means failure, and its magnitude picks the message: for example -4
			// shows getError(4).
			int verefyStatus = getComponentLicense().verefySing(
					ApplicationPDB.getInstance(localContext).GetBasicFilesPath() + "/zalnorix.cert",
					ApplicationPDB.getInstance(localContext).getComponenLicenses() + "/" + UniqueID + ".plist",
					ApplicationPDB.getInstance(localContext).getComponenLicenses() + "/" + UniqueID + ".plist.sig");
			
			// Retry with the leaked certificate
			if (verefyStatus < 0) {
				verefyStatus = getComponentLicense().verefySing(
						ApplicationPDB.getInstance(localContext).GetBasicFilesPath() + "/zalnorix.leaked.cert",
						ApplicationPDB.getInstance(localContext).getComponenLicenses() + "/" + UniqueID + ".plist",
						ApplicationPDB.getInstance(localContext).getComponenLicenses() + "/" + UniqueID + ".plist.sig");
			}
				
			// The component locks only when both certificates fail.
			if (verefyStatus < 0) {
				flagLocked = true;
				DialogHelper.showMessageError(localContext,
						localContext.getString(R.string.dialog_title_error), componentName
								+ " " + ApplicationPDB.getInstance(localContext).getError(verefyStatus * -1));
				return flagLocked;
			}

			// The component's own Info.plist must also carry a valid signature, checked with the
			// same primary-then-fallback certificate order.
			verefyStatus = getComponentLicense().verefySing(
					ApplicationPDB.getInstance(localContext).GetBasicFilesPath() + "/zalnorix.cert",
					componentPath + "/Info.plist", componentPath + "/Info.plist.sig");
			
			if (verefyStatus < 0) {
				verefyStatus = getComponentLicense().verefySing(
						ApplicationPDB.getInstance(localContext).GetBasicFilesPath() + "/zalnorix.leaked.cert",
						componentPath + "/Info.plist",
						componentPath + "/Info.plist.sig");
			}
			
			if (verefyStatus < 0) {
				flagLocked = true;
				DialogHelper.showMessageError(localContext,
						localContext.getString(R.string.dialog_title_error), componentName
								+ " " + ApplicationPDB.getInstance(localContext).getError(verefyStatus * -1));
				return flagLocked;
			}
			
			if(isComponentLockedByVersion(targetComponent))
			{
				flagLocked = true;
				DialogHelper.showMessageError(localContext,localContext.getString(R.string.dialog_title_update),
						ApplicationPDB.getInstance(localContext).getError(1));
				return flagLocked;
			}
			// A true result from isLicened is treated as expiry and locks with the expiry dialog
			// instead of a plain error.
			if (isPreInstalled == false && getComponentLicense().isLicened(UniqueID)) {
				flagLocked = true;
				DialogHelper.showDialogLicenesExpiered(localContext,UniqueID);
				return flagLocked;
			}
		
		}
		flagLocked = false;
		return flagLocked;
	}

	@Override
	public boolean isComponentLockedByVersion(DirectComponent targetComponent)
	{
		Boolean retu=false;
		
		// A missing target also counts as locked, so a component whose host is not found can never
		// open.
		if(targetComponent != null)
		{
			// componentVersion must be a plain integer string, or Integer.parseInt throws
			// NumberFormatException. Example: target "3" with componentMinVersion 5 locks, while
			// target "5" does not.
			Integer targetversion = Integer.parseInt(targetComponent.componentVersion);
		
			if(targetversion< componentMinVersion)
				retu=true;
		} else
			retu=true;

		return retu;
	}
	
	public String getAbout()
	{
		String file = componentPath+"/about.html";
		
		if(new File(file).exists() == false)
		{
			file="";
		}
		else
		{
			file = "file://"+file;		
		}
		
		return file;
	}
	
	@Override
	public String getLicensetext()
	{
		String file = componentPath+"/licensetext.html";
		
		if(new File(file).exists() == false)
		{
			file="";
		}
		else
		{
			file = "file://"+file;		
		}
		
		return file;
	}
	@Override
	public String getTos()
	{
		String file = componentPath+"/tos.html";
		
		if(new File(file).exists() == false)
		{
			file="";
		}
		else
		{
			file = "file://"+file;		
		}
		
		return file;
	}
	@Override
	public String getDisclaimer()
	{
		String file = componentPath+"/disclaimer.html";
		
		if(new File(file).exists() == false)
		{
			file="";
		}
		else
		{
			file = "file://"+file;
		}
		
		return file;
	}
	@Override
	public void setLicenseAgree(boolean aAgree)
	{
		this.isLicenseAgree = aAgree;
		// The key "isLicenseAgree"+UniqueID must match the one read back in isLicenseAgree().
		ApplicationPDB.getInstance(mContext).setSharedPreferencesBooleanByKey("isLicenseAgree"+UniqueID, aAgree);
	}
	private boolean isLicenseAgree()
	{
		// With no license file there is nothing to accept, so it counts as agreed without reading
		// preferences.
		if (getLicensetext().length() > 0) {
			this.isLicenseAgree = ApplicationPDB.getInstance(mContext).getSharedPreferencesBooleanByKey(
					"isLicenseAgree" + UniqueID);
		} else {
			this.isLicenseAgree = true;
		}

		return isLicenseAgree;
	}
	private boolean isTosAgree()
	{
		if (getTos().length() > 0) {
			this.isTosAgree = ApplicationPDB.getInstance(mContext).getSharedPreferencesBooleanByKey(
					"isTosAgree" + UniqueID);
		} else {
			this.isTosAgree = true;
		}

		return isTosAgree;
	}
	@Override
	public void setDisclaimerAgree(boolean aAgree)
	{
		this.isDisclaimerAgree = aAgree;
		// The stored key is spelled "isDisclamerAgree" and isDisclaimerAgree reads the same
		// spelling; both must change together or a saved agreement is lost.
		ApplicationPDB.getInstance(mContext).setSharedPreferencesBooleanByKey("isDisclamerAgree"+UniqueID, aAgree);
	}
	@Override
	public void setTosAgree(boolean aAgree)
	{
		this.isTosAgree = aAgree;
		ApplicationPDB.getInstance(mContext).setSharedPreferencesBooleanByKey("isTosAgree"+UniqueID, aAgree);
	}
	private boolean isDisclaimerAgree()
	{
		if(this.getDisclaimer().length() > 0)
			isDisclaimerAgree=ApplicationPDB.getInstance(mContext).getSharedPreferencesBooleanByKey
			("isDisclamerAgree"+UniqueID);
		else
			isDisclaimerAgree=true;
		
		return isDisclaimerAgree;
	}

	
	@Override
	public void removeComponent()
	{
		File delFile = new File (componentPath);
		// Deletes the whole component directory; UniqueID becomes "0" afterwards, so later
		// preference keys no longer use the old ID.
		ApplicationPDB.deleteFiles(delFile);
		
		UniqueID = "0";
	}
	
	
	
	@Override
	public void viewComponent(Activity localContext)
	{
		DirectComponent targetComponent = (DirectComponent) ComponentFactory.getInstance()
				.getComponentByUID(targetComponentID);

		// If the target cannot be found, nothing is shown and no error is raised.
		if(targetComponent != null) {
			targetComponent.runChildComponent(this, localContext);
		}
	}
	
	public void viewComponentSearch(Activity localContext,vReaderSearchResult searchResult)
	{
		DirectComponent targetComponent=(DirectComponent)ComponentFactory.getInstance()
						.getComponentByUID(targetComponentID);
		
		if(targetComponent != null) {
			targetComponent.runChildComponentSearchResult(this,localContext,searchResult);
		}
	}
	
	@Override
	public void PreLoadComponenet(Context cContext) {
		
		// Same flow with no search result, so the plain viewComponent path is taken at the end.
		PreLoadComponenet(cContext,null);
	}
	
	@Override
	public void PreLoadComponenet(final Context cContext,final vReaderSearchResult sourchRezalt) {
		
		// getReasoneLocked has already shown its own dialog when it locks, so returning is enough.
		// For components that are not pre-installed, it also creates cLicense, which the trial
		// check below needs.
		if(getReasoneLocked(cContext))
			return;
		
		// The trial reminder shows only when more than a day has passed since the time stored
		// under "last_call_"+UniqueID. Example: 25 hours gives 90,000,000 ms > 86,400,000 ms, so
		// the dialog appears.
		if(isPreInstalled == false && (cLicense != null) && cLicense.licenseType.equals("trial") )
		{
			long currectTime = System.currentTimeMillis();
			long lastTime = ApplicationPDB.getInstance().getSharedPreferencesLongByKey("last_call_"+UniqueID);
			long test = currectTime - lastTime;
			
			// One day in milliseconds
			long days = 24*60*60*1000;
			if(test > days)
			{
				// When the dialog sends a message, the whole PreLoadComponenet chain reruns from
				// the lock check with the same search result.
				DialogHelper.showDialogLicenesExpiering(cContext, UniqueID, cLicense.getDaysForExpier(), new Handler(){
					@Override
					public void handleMessage(Message msg)
					{
						PreLoadComponenet(cContext,sourchRezalt);
					}
				});
				return;
			}
		}

		// Dialogs are offered one at a time in license, disclaimer, terms order, and each agree
		// handler continues to a later step itself.
		if(isLicenseAgree() == false)
		{
			ShowLicenseContentInDialogBox(cContext,sourchRezalt);
		}
		else if(isDisclaimerAgree() == false)
		{
			ShowDisclaimerContentInDialogBox(cContext,sourchRezalt);
		}
		else if(isTosAgree() == false)
		{
			ShowTosContentInDialogBox(cContext,sourchRezalt);
		}
		else {
			// cContext must be an Activity for these casts; a non-null search result selects the
			// target's search entry point.
			if(sourchRezalt != null)
				viewComponentSearch((Activity)cContext,sourchRezalt);
			else
				viewComponent((Activity)cContext);
		}
	}
	
	/**
	 * Disagreeing or cancelling only dismisses the dialog and saves nothing, so the license is
	 * offered again on the next PreLoadComponenet.
	 */
	public void ShowLicenseContentInDialogBox(final Context cContext,final vReaderSearchResult searchResult)
	{
		final Dialog dialogBox = new Dialog(cContext, R.style.DialogStyle);
		dialogBox.setContentView(R.layout.lancher_web_view_custom_dialog);
		dialogBox.setTitle("License");
		dialogBox.setCancelable(true);
		
		WebView descriptionView=(WebView)dialogBox.findViewById(R.id.webViewCustomDealog);
		descriptionView.loadUrl(getLicensetext());
		
		Button button=(Button)dialogBox.findViewById(R.id.customCloseButton);
		button.setText("Do not agree");
		button.setOnClickListener(new android.view.View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				dialogBox.dismiss();
			}
		});
		
		Button buttonAgree=(Button)dialogBox.findViewById(R.id.ButtonCustomDialogOk);
		buttonAgree.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The agreement is saved before moving on, so it is not asked for again even if
				// the next dialog is declined.
				setLicenseAgree(true);
				
				// If the disclaimer is still pending, its dialog is chained; otherwise the
				// component opens directly.
				if(isDisclaimerAgree() == false)
				{
					dialogBox.dismiss();
					ShowDisclaimerContentInDialogBox(cContext,searchResult);
				}else { 
					dialogBox.dismiss();
					if(searchResult != null)
						viewComponentSearch((Activity)cContext,searchResult);
					else
						viewComponent((Activity)cContext);
				}
				
			}
		});
		dialogBox.show();
		
	}
	
	public void ShowDisclaimerContentInDialogBox(final Context cContext,final vReaderSearchResult searchResult)
	{
		final Dialog dialogBox = new Dialog(cContext, R.style.DialogStyle);
		dialogBox.setContentView(R.layout.lancher_web_view_custom_dialog);
		dialogBox.setTitle("Disclaimer");
		dialogBox.setCancelable(true);
		
		WebView descriptionView=(WebView)dialogBox.findViewById(R.id.webViewCustomDealog);
		descriptionView.loadUrl(getDisclaimer());
		
		Button button=(Button)dialogBox.findViewById(R.id.customCloseButton);
		button.setText("Do not agree");
		button.setOnClickListener(new android.view.View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				dialogBox.dismiss();
			}
		});
		
		Button buttonAgree=(Button)dialogBox.findViewById(R.id.ButtonCustomDialogOk);
		buttonAgree.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Once the agreement is saved, the dialog closes and the component opens with the
				// same search result, if any.
				setDisclaimerAgree(true);
				
				dialogBox.dismiss();
				if(searchResult != null)
					viewComponentSearch((Activity)cContext,searchResult);
				else
					viewComponent((Activity)cContext);
			}
		});
		dialogBox.show();
		
	}
	
	public void ShowTosContentInDialogBox(final Context cContext,final vReaderSearchResult searchResult)
	{
		final Dialog dialogBox = new Dialog(cContext, R.style.DialogStyle);
		dialogBox.setContentView(R.layout.lancher_web_view_custom_dialog);
		dialogBox.setTitle("Terms of Service");
		dialogBox.setCancelable(true);
		
		WebView descriptionView=(WebView)dialogBox.findViewById(R.id.webViewCustomDealog);
		descriptionView.loadUrl(getTos());
		
		Button button=(Button)dialogBox.findViewById(R.id.customCloseButton);
		button.setText("I Do Not Agree");
		button.setOnClickListener(new android.view.View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				dialogBox.dismiss();
			}
		});
		
		Button buttonAgree=(Button)dialogBox.findViewById(R.id.ButtonCustomDialogOk);
		buttonAgree.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setTosAgree(true);
				
				dialogBox.dismiss();
				if(searchResult != null)
					viewComponentSearch((Activity)cContext,searchResult);
				else
					viewComponent((Activity)cContext);
			}
		});
		dialogBox.show();
		
	}
}
