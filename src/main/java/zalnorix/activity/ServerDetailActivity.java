/*
 * Shows the details of one configured server and lets the user switch to it or go back. The server
 * is picked by the "serverPosition" extra, used as an index into ConfigFactory's server vector.
 * The Use button carries that server as its tag; a click asks for confirmation through
 * DialogHelper. Confirming changes the server mode, clears application data and exits through the
 * tab activity two parents up. When the shown server is already current, the button reads "Reset
 * to Defaults" but runs the same action.
 */
package zalnorix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Vector;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.config.Server;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.medical.views.R;

public class ServerDetailActivity extends BaseChildActivity {
	private Vector<Server> serverVector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lancher_server_description_layout);
		Server server = null;

		Bundle bundle = getIntent().getExtras();
		Button buttonUse = (Button) findViewById(R.id.ButtonUseServer);
		Button buttonDismiss = (Button) findViewById(R.id.ButtonDismiss);

		// Without the extra, server stays null, so the title and text fields keep their layout
		// defaults and the Use button's null tag makes its click do nothing.
		if (bundle != null && bundle.containsKey("serverPosition")) {
			// A position outside the vector throws from Vector.get.
			server = ConfigFactory.getInstance(this.getParent()).getServerVector().get(bundle.getInt("serverPosition"));
			this.setTitle(server.getDisplayName());
			if (server.equals(ConfigFactory.getInstance(this.getParent()).getCurrentServer())) {
				buttonUse.setText("Reset to Defaults");
			}
		}

		TextView textViewUpdateUrl = (TextView) findViewById(R.id.TextViewUpdateUrl);
		TextView textViewCatalogUrl = (TextView) findViewById(R.id.TextViewCatalogUrl);
		TextView textViewDescription = (TextView) findViewById(R.id.TextViewDescriptionServer);

		if (server != null) {
			textViewCatalogUrl.setText(server.getCatalogUrl());
			textViewUpdateUrl.setText(server.getUpdaterUrl());
			textViewDescription.setText(server.getDescription());
		}

		buttonUse.setTag(server);
		buttonUse.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (v.getTag() != null) {
					final Server selectedServer = (Server) v.getTag();

					DialogHelper.showPromptChangeServer(ServerDetailActivity.this.getParent(), ConfigFactory.getInstance(v.getContext()).getCurrentServer()
							.getDisplayName(), ((Server) v.getTag()).getDisplayName(),

							new View.OnClickListener() {
								public void onClick(View v) {
									ConfigFactory.getInstance(v.getContext()).changeServerMode(selectedServer);
									
									
									ApplicationPDB.destroy(); // clear application data
									((LancherTabActivity) (ServerDetailActivity.this.getParent().getParent())).exitApplication(); // close application
								}

							}

					);

				}
			}

		});

		buttonDismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ServerDetailActivity.this.onBackPressed();
			}

		});

	}

	/**
	 * Hands new activities to the parent activity instead of launching them from this child.
	 */
	public void startActivity(Intent intent) {
		this.getParent().startActivity(intent);
	}
}
