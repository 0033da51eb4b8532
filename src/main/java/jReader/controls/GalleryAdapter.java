/*
 * Lists the cover keys of JRManager's cover map, copied once at construction, so later changes to
 * the map are not seen. getView builds a new ImageView on every call, without reusing convertView,
 * and decodes the cover file at full size. setZoomForCover marks one key to be drawn larger and
 * refreshes the gallery.
 */
package jReader.controls;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import jReader.issue.JRManager;

import java.io.File;
import java.util.ArrayList;

import zalnorix.medical.views.R;

/**
 * One cover image per cover key ("volume.issue") of the library, in key order. Each item view is
 * tagged with its key. A cover without an image file shows as a plain tile.
 */
public class GalleryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> covers;
	private String zoomedCover;

	/**
	 * JRManager must hold a type 3 library.
	 */
	public GalleryAdapter(Context mContext) {
		this.mContext = mContext;
		// The copy keeps the map's key order.
		covers = new ArrayList<String>(JRManager.getInstance().getTreeMapCover().keySet());
	}

	@Override
	public int getCount() {
		return covers.size();
	}

	@Override
	public Object getItem(int position) {
		return covers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A cover is half as wide as the shorter side of the display and a third taller; the zoomed
	 * cover is a fifth larger.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String cover = covers.get(position);
		ImageView coverView = new ImageView(mContext);
		File file = JRManager.getInstance().coverFile(cover);
		if (file.exists())
			coverView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		coverView.setBackgroundResource(R.color.jreader_index_start_color);

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Example: on a 720x1280 display a cover is 360x480; the zoomed one is 432x576.
		float width = Math.min(metrics.widthPixels, metrics.heightPixels) / 2f;
		// A null zoomedCover simply matches no cover, because the key is the receiver of equals.
		if (cover.equals(zoomedCover))
			width *= 1.2f;
		coverView.setLayoutParams(new Gallery.LayoutParams((int) width, (int) (width * 4 / 3)));
		coverView.setTag(cover);
		return coverView;
	}

	/**
	 * Shows the given cover larger than the others.
	 */
	public void setZoomForCover(String cover) {
		zoomedCover = cover;
		// Makes the gallery ask getView again, so the sizes are recomputed.
		notifyDataSetChanged();
	}
}
