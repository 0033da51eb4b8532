package jReader.bll.ViewController;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jReader.bll.State;
import jReader.bll.factory.ResourceFactory;
import jReader.bll.page.BasePageView;
import jReader.bll.page.element.HorizontalMenuElementView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * One element view is built eagerly per non-null page. Positions index arrayElementView, so null
 * pages shift positions relative to arrayMenu.
 */
public class BottomMenuGalleryAdapter extends BaseAdapter {

	private Context mContext;

	private Vector<BasePageView> arrayMenu;
	private ArrayList<HorizontalMenuElementView> arrayElementView;
	int height = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Leaves arrayElementView null, so getCount, getItem, getView and setActive throw until the
	 * other constructor is used.
	 */
	public BottomMenuGalleryAdapter() {
		super();
	}

	/**
	 * 
	 * @param mContext
	 * @param arrayMenu
	 */
	public BottomMenuGalleryAdapter(Context mContext, Vector<BasePageView> arrayMenu) {
		super();
		this.mContext = mContext;
		this.arrayMenu = arrayMenu;
		arrayElementView = new ArrayList<HorizontalMenuElementView>();
		// An exception stops building. Elements added before it are kept.
		try {
			if (arrayMenu != null) {
				for (BasePageView pageView : arrayMenu) {
					if (pageView != null) {
						HorizontalMenuElementView verticalMenuElement = new HorizontalMenuElementView(pageView, pageView.getPathToPage());
						// Elements start in DOWNLOAD until setActive moves them to ACTIVE or
						// RELEASE.
						verticalMenuElement.setState(State.DOWNLOAD);
						arrayElementView.add(verticalMenuElement);
						verticalMenuElement.getView(mContext);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the first element's height and caches it in height. With no elements it stays
	 * WRAP_CONTENT.
	 */
	public int getHeight() {
		if (arrayElementView != null && !arrayElementView.isEmpty()) {
			height = arrayElementView.get(0).getHeight();
		}
		return height;
	}

	@Override
	public int getCount() {
		return arrayElementView.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayElementView.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		HorizontalMenuElementView elementView = arrayElementView.get(position);
		return elementView.getView(mContext);
	}

	/**
	 * Activates the elements within four positions of the given one and releases the rest.
	 * 
	 * @param position
	 */
	public void setActive(int position) {
		for (int i = 0; i < arrayElementView.size(); i++) {
			// Nine-wide window. Position 10 activates 6 to 14, and position -1 activates 0 to 3.
			if (i == position || (i >= (position - 4) && i <= position + 4)) {
				arrayElementView.get(i).setState(State.ACTIVE);
				if (ResourceFactory.getInstance() != null) {
					// A download run is triggered once for each active element.
					ResourceFactory.getInstance().runDownloadResource(null);
				}
			} else {
				arrayElementView.get(i).setState(State.RELEASE);
			}

		}
	}

	/**
	 * Releases every element but keeps the list, so setActive can reactivate them.
	 */
	public void destroy() {
		if (arrayElementView != null) {
			for (HorizontalMenuElementView menuItem : arrayElementView) {
				menuItem.setState(State.RELEASE);
			}
		}
	}
}
