/*
 * Backs a catalog product list whose icons arrive from a background thread. The loader saves each
 * missing icon through CatalogContainer and posts a message; the handler calls
 * notifyDataSetChanged, and getView then decodes the file into the in-memory map on the UI thread.
 * destroy must be called when the list goes away, to stop the thread and recycle the bitmaps.
 */
package zalnorix.bll.catalog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import zalnorix.bll.ApplicationPDB;
import zalnorix.medical.views.R;

/**
 * Product list of a category: name and icon per row. Each icon is downloaded once into the icon
 * cache folder under the name String.valueOf(iconUrl.hashCode()), the file the product detail
 * screen shows. The rows show the application icon until their own icon is loaded.
 */
public class MyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<RowItem> rowItems;
	private File cacheDir;
	/**
	 * Decoded bitmaps keyed by icon address, filled lazily in getView so each file is decoded once
	 * while it decodes successfully.
	 */
	private HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();
	private Thread loader;
	/**
	 * volatile, so the loader thread sees the write made in destroy and stops before its next row,
	 * and the handler stops redrawing.
	 */
	private volatile boolean destroyed = false;

	/**
	 * Redraws the list each time the loader has saved an icon.
	 */
	private Handler handlerIconLoaded = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!destroyed) {
				notifyDataSetChanged();
			}
		}
	};

	public MyAdapter(Context context, ArrayList<RowItem> items) {
		mInflater = LayoutInflater.from(context);
		rowItems = items;
		cacheDir = ApplicationPDB.getInstance(context).getCacheSDStorageAbsolutePath();
		cacheDir.mkdirs();
		// Taken here: the container makes its handler on the thread that first asks for it.
		final CatalogContainer container = CatalogContainer.getInstance(context);
		// The icons missing from the cache are fetched one after another off the UI thread.
		loader = new Thread() {
			@Override
			public void run() {
				// Iterates over a copy, so changes the UI makes to the list meanwhile do not
				// disturb the loop.
				for (RowItem item : new ArrayList<RowItem>(rowItems)) {
					if (destroyed) {
						return;
					}
					if (!getIconFile(item).exists()) {
						try {
							container.saveIcon(new URL(item.getIconUrl()), cacheDir, getIconFile(item).getName());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						// The message is sent even when saving failed; the redraw then finds no
						// file and keeps the default icon.
						handlerIconLoaded.sendEmptyMessage(0);
					}
				}
			}
		};
		loader.start();
	}

	private File getIconFile(RowItem item) {
		// Example: an address whose hashCode is -42 maps to the file named "-42" in the cache
		// folder.
		return new File(cacheDir, String.valueOf(item.getIconUrl().hashCode()));
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lancher_product_list, null);
		}
		RowItem item = rowItems.get(position);
		((TextView) convertView.findViewById(R.id.product_name)).setText(item.getTitle());
		Bitmap icon = icons.get(item.getIconUrl());
		if (icon == null && getIconFile(item).exists()) {
			// A file that does not decode gives null and is tried again on the next redraw.
			icon = BitmapFactory.decodeFile(getIconFile(item).getPath());
			if (icon != null) {
				icons.put(item.getIconUrl(), icon);
			}
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		if (icon != null) {
			img.setImageBitmap(icon);
		} else {
			img.setImageResource(R.drawable.icon);
		}
		return convertView;
	}

	/**
	 * Stops the icon loader and frees the decoded icons. The cached files stay.
	 */
	public void destroy() {
		destroyed = true;
		loader.interrupt();
		for (Bitmap icon : icons.values()) {
			icon.recycle();
		}
		icons.clear();
	}
}
