/*
 * Keeps one status string and one percentage per row, in arrays parallel to the item list.
 * Progress events go to setProgress, which finds every row whose package holds the action, fills
 * both arrays and asks the list to redraw. getView then builds each row's text from the display
 * name, size and status.
 */
package zalnorix.controls;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.medical.views.R;

/**
 * List of the packages found or being installed: one row per DownloadItem with its name, size,
 * what it is doing and a progress bar.
 */
public class UpdaterListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<DownloadItem> items;
	/** per row: the status text and the progress in percent */
	private String[] status;
	private int[] percent;

	public UpdaterListAdapter(Context mContext, ArrayList<DownloadItem> items) {
		this.mContext = mContext;
		this.items = items;
		// The arrays are sized once here, so the item list must keep its length while this adapter
		// uses it.
		status = new String[items.size()];
		percent = new int[items.size()];
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shows the progress of an action on the row whose package holds it. The text tells whether
	 * the product, its licence or its signature is downloading or installing.
	 */
	public void setProgress(ActionItem actionItem, float size, float processed) {
		// The loop does not stop at the first match, so every row holding the action is updated.
		for (int i = 0; i < items.size(); i++) {
			DownloadItem item = items.get(i);
			if (item.contains(actionItem)) {
				// Any state other than downloading counts as installing.
				boolean installing = actionItem.getState() != ActionItem.ActionItemState.ActionItemStateDownloading;
				int text;
				if (actionItem == item.itemLicense) {
					text = installing ? R.string.updater_product_install_licenes : R.string.updater_product_download_licenes;
				} else if (actionItem == item.itemLicenseSignature) {
					text = installing ? R.string.updater_product_install_licenes_sing : R.string.updater_product_download_licenes_sing;
				} else {
					text = installing ? R.string.updater_product_install : R.string.updater_product_download;
				}
				// Percent of processed over size, truncated; for example, 300 of 1200 gives 25. A
				// size of 0 or less shows 0 instead of dividing by zero.
				percent[i] = size > 0 ? (int) (processed * 100 / size) : 0;
				// Only an install that reaches 100 percent is shown as complete; a finished
				// download keeps the download text.
				if (installing && percent[i] >= 100)
					text = R.string.updater_product_Complite;
				status[i] = mContext.getString(text);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(mContext).inflate(R.layout.lancher_updater_list_icon_text_progress, parent, false);
		DownloadItem item = items.get(position);
		// The row is named after the first product action, then the licence action, then the
		// package name. A row with no status yet shows only the name and size.
		ActionItem named = item.itemProduct.size() > 0 ? item.itemProduct.get(0) : item.itemLicense;
		String name = (named != null ? named.getDisplayName() : item.packageName) + " ("
				+ Formatter.formatFileSize(mContext, item.getSize()) + ")";
		((ImageView) row.findViewById(R.id.iconDownload)).setImageResource(R.drawable.icon);
		((TextView) row.findViewById(R.id.textCountUpdates)).setText(status[position] == null ? name : name + " - " + status[position]);
		((ProgressBar) row.findViewById(R.id.progress_horizontalDownload)).setProgress(percent[position]);
		return row;
	}
}
