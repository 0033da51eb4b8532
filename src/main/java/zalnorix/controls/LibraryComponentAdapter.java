/*
 * Feeds a grid with component cells. getCount and getItem read the list given at construction.
 * getView inflates or reuses a cell, sizes its icon from ApplicationPDB, loads the icon through
 * getIconBitmap and stores the component in the cell's tag. The list is held by reference, so
 * changes to it appear after notifyDataSetChanged.
 */
package zalnorix.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.medical.views.R;

/**
 * Grid adapter of the Library tab: one cell per component, its icon above its name. The tag of
 * each cell is its Component, which LibraryActivity reads back on a click. A null list shows an
 * empty grid.
 */
public class LibraryComponentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * May be null; only getCount checks for that, so the other accessors must not be called on an
	 * empty adapter.
	 */
	private ArrayList<Component> listComponents;

	public LibraryComponentAdapter(Context ctx, ArrayList<Component> list) {
		mContext = ctx;
		listComponents = list;
	}

	@Override
	public int getCount() {
		return (listComponents == null) ? 0 : listComponents.size();
	}

	@Override
	public Object getItem(int position) {
		return listComponents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getComponentUid(int position) {
		return listComponents.get(position).UniqueID;
	}

	/**
	 * The icon is a square of ApplicationPDB.getWidthIcon() with rounded corners; a component
	 * without a readable icon shows the application icon.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			// A recycled cell is reused as it is. Every view in it is overwritten below, so
			// nothing from its previous component remains.
			cell = LayoutInflater.from(mContext).inflate(R.layout.lancher_tab_button_layout, parent, false);
		}
		Component component = listComponents.get(position);

		ImageView imageIcon = (ImageView) cell.findViewById(R.id.ibTabButton);
		int widthIcon = ApplicationPDB.getInstance(mContext).getWidthIcon();
		imageIcon.getLayoutParams().width = widthIcon;
		imageIcon.getLayoutParams().height = widthIcon;
		Bitmap bitmap = getIconBitmap(component);
		if (bitmap != null) {
			imageIcon.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(bitmap));
		} else {
			imageIcon.setImageResource(R.drawable.icon);
		}

		((TextView) cell.findViewById(R.id.tvTabButton)).setText(component.componentName);
		cell.setTag(component);
		return cell;
	}

	/**
	 * Components bundled with the app keep their icon in the assets, the others on storage.
	 * Returns null when there is no icon or it cannot be read.
	 */
	private Bitmap getIconBitmap(Component component) {
		if (component.iconPath == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			// A componentPath starting with "component" marks a bundled component, whose iconPath
			// is opened from the assets. Any other component supplies its own stream, which may be
			// null and then leaves the bitmap null.
			InputStream is = component.componentPath.startsWith("component")
					? mContext.getAssets().open(component.iconPath) : component.getIconInputStream();
			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
