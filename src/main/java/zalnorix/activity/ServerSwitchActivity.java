/*
 * Lists the configured servers by name, marks the active one, and opens a detail screen for the
 * tapped entry. The list is rebuilt in onStart from the ConfigFactory obtained for the parent
 * activity. The detail screen opens through the overridden startActivity, which hands the intent
 * to the parent's activity stack instead of starting it directly.
 */
package zalnorix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Random;
import java.util.Vector;

import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.config.Server;
import zalnorix.lancher.activity.ActivityStackPreference;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.medical.views.R;

public class ServerSwitchActivity extends BaseChildActivity{
	private Vector<Server> serverVector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lancher_server_list_layout);
	}
	@Override
	protected void onStart() {
		super.onStart();
		ListView listView=(ListView)findViewById(R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(getParent(), R.layout.lancher_server_list_item,ConfigFactory.getInstance(getParent()).getServerNameVector()));
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Single-choice mode must already be set, because a ListView ignores setItemChecked while
		// its choice mode is none.
		listView.setItemChecked(ConfigFactory.getInstance(getParent()).getActivePosition(), true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(getParent(),ServerDetailActivity.class);
				// The detail screen receives only the row index under "serverPosition", so it
				// relies on the list order matching the server name vector.
				intent.putExtra("serverPosition", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public void startActivity(Intent intent) {
		// No activity is started directly here: the parent's push receives the intent under the
		// absolute value of a random int as its key.
		String activityID=String.valueOf(Math.abs(new Random().nextInt()));
		ActivityStackPreference parent=(ActivityStackPreference) getParent();
		parent.push(activityID, intent);
	}
}
