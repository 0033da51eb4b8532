/*
 * A plain width/height pair whose static factories fit an image into the current display metrics,
 * with the menu variant derived from the fitted size.
 */
package jReader.bll.factory;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The size at which a page image is to be shown: the image size fitted into the display, or into
 * a menu thumbnail (a seventh of that).
 */
public class ResourceResolutionHelper {

	public int width;
	public int height;

	public ResourceResolutionHelper(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * A w x h image fitted into the display, keeping its proportions: 1200x800 on a 600x1000
	 * display gives 600x400.
	 */
	public static ResourceResolutionHelper getBitmapResolutionHorizontal(Context context, int w, int h) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The tighter axis sets the scale, and it may exceed 1: a 300x200 image on a 600x1000
		// display is scaled by 2 to 600x400.
		float scale = Math.min(metrics.widthPixels / (float) w, metrics.heightPixels / (float) h);
		return new ResourceResolutionHelper((int) (w * scale), (int) (h * scale));
	}

	public static ResourceResolutionHelper getBitmapResolutionHorizontalMenuItem(Context context, int w, int h) {
		ResourceResolutionHelper page = getBitmapResolutionHorizontal(context, w, h);
		// Integer division truncates: 600x400 gives 85x57.
		return new ResourceResolutionHelper(page.width / 7, page.height / 7);
	}
}
