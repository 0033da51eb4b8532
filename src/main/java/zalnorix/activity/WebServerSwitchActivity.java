/*
 * Builds one block per configured web server, each listing that server's servers as rows with a
 * radio button, and lets the user pick the active server within each block. The blocks are rebuilt
 * from ConfigFactory data on every start. A row tap marks its server active on the owning
 * WebServer and updates only that block's radio buttons. Launches go through the overridden
 * startActivity, which pushes the intent onto the parent's activity stack.
 */
package zalnorix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Random;
import java.util.Vector;

import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.config.WebServer;
import zalnorix.lancher.activity.ActivityStackPreference;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.medical.views.R;

public class WebServerSwitchActivity extends BaseChildActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lancher_webservice_layout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LinearLayout layoutContainerWebservices=(LinearLayout)findViewById(R.id.ContainerWebServices);
		// onStart runs again when the user comes back, so the rows of the last start go first.
		layoutContainerWebservices.removeAllViews();
		Vector<WebServer> webserverList=ConfigFactory.getInstance(getParent()).getWebServerVector();
		for (WebServer webServer : webserverList) {
			ViewGroup webserverView=(ViewGroup)LayoutInflater.from(getParent()).inflate(R.layout.lancher_webservice_item, null);
			// The display name is shown with its first character upper-cased, so "alpha" becomes
			// "Alpha".
			String firstLetter=webServer.getDisplayName().substring(0, 1).toUpperCase();
			String name=new StringBuilder(firstLetter).append(webServer.getDisplayName().substring(1)).toString();
			((TextView)webserverView.findViewById(R.id.TextViewWeServiceHeader)).setText(name);
			((TextView)webserverView.findViewById(R.id.TextViewWeServiceDescription)).setText(webServer.getDescription());
			ViewGroup containerView=(ViewGroup)webserverView.findViewById(R.id.ContainerWebServicesServices);
			for (WebServer.Server server : webServer.getServersVector()) {
				View serviceItem=LayoutInflater.from(getParent()).inflate(R.layout.lancher_webservice_service_item, null);
				((TextView)serviceItem.findViewById(R.id.TextViewServiceTtile)).setText(server.getDisplayName());
				((TextView)serviceItem.findViewById(R.id.TextViewServiceDescription)).setText(server.getDescription());
				((RadioButton)serviceItem.findViewById(R.id.RadioButtonServise)).setClickable(false);
				// The initial check mark comes from each server's active flag. The radio button
				// itself is made unclickable, so taps reach the row's listener instead.
				if(server.isActive()){
					((RadioButton)serviceItem.findViewById(R.id.RadioButtonServise)).setChecked(true);
				}else{
					((RadioButton)serviceItem.findViewById(R.id.RadioButtonServise)).setChecked(false);
				}
				// The tag carries the server to the click listener, which reads it back from the
				// tapped row.
				serviceItem.setTag(server);
				serviceItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's parent is the block's container. Its tag is set to the owning
						// WebServer once all rows have been added, which is before any tap can
						// occur.
						WebServer webServer=(WebServer)((View)v.getParent()).getTag();
						WebServer.Server server=(WebServer.Server)v.getTag();
						webServer.setServerActiveState(server);
						ViewGroup parentView=(ViewGroup)v.getParent();
						// Only rows of the same container are visited, so selections in other web
						// server blocks stay unchanged. The tapped row is checked and every
						// sibling is unchecked.
						for (int i = 0; i < parentView.getChildCount(); i++) {
							View viewChild=parentView.getChildAt(i);
							RadioButton radioButton=(RadioButton)viewChild.findViewById(R.id.RadioButtonServise);
							if(viewChild.equals(v)){
								radioButton.setChecked(true);
							}else{
								radioButton.setChecked(false);
							}
						}
					}
				});
				containerView.addView(serviceItem);
			}
			containerView.setTag(webServer);
			layoutContainerWebservices.addView(webserverView);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Child launches are pushed onto the parent's stack under the absolute value of a random
		// int as the key, instead of being started directly.
		String activityID=String.valueOf(Math.abs(new Random().nextInt()));
		ActivityStackPreference parent=(ActivityStackPreference) getParent();
		parent.push(activityID, intent);
	}
}
