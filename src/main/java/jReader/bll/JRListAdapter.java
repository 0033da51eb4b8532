package jReader.bll;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import jReader.issue.JRIssue;

import java.util.ArrayList;

import zalnorix.medical.views.R;

/**
 * Every row is inflated and every cover decoded up front in the constructor. getView ignores
 * convertView and returns the prebuilt row.
 */
public class JRListAdapter extends BaseAdapter implements ListAdapter {

	View[] views;

	public JRListAdapter(ArrayList<JRIssue> al, Context context) {
		// A null list gives an empty adapter.
		if (al != null) {
			views = new View[al.size()];
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < views.length; i++) {
				views[i] = mInflater.inflate(R.layout.jreader_index_list_item, null, false);
				TextView date = (TextView) (views[i].findViewById(R.id.TextViewDate));
				ImageView cover = (ImageView) (views[i].findViewById(R.id.cover));
				TextView title = (TextView) (views[i].findViewById(R.id.TextViewTitle));
				TextView description = (TextView) (views[i].findViewById(R.id.TextViewdescription));
				TextView blurb = (TextView) (views[i].findViewById(R.id.TextViewBlurb));

				cover.setImageBitmap(BitmapFactory.decodeFile(al.get(i).getCover().getPath()));
				title.setText(al.get(i).getTitle());
				description.setText(al.get(i).getDescription());
				// An empty blurb hides its TextView so the row takes no space for it. getBlurb
				// must not return null.
				if (al.get(i).getBlurb().length() > 0) {
					blurb.setText(al.get(i).getBlurb());
				} else {
					blurb.setVisibility(View.GONE);
				}
				date.setText(DateFormat.format(al.get(i).getDateFormat(), al.get(i).getDate()));
				// getItem returns null, so the row's tag is how listeners reach its issue.
				views[i].setTag(al.get(i));
			}
		} else {
			views = new View[0];
		}
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views[position];
	}
}
