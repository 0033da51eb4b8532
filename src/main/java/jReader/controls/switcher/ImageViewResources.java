package jReader.controls.switcher;

import android.content.Context;

/**
 * The page bitmap view of the menu thumbnails; see jReader.parser.ImageViewResources.
 */
public class ImageViewResources extends jReader.parser.ImageViewResources {

	public ImageViewResources(Context context) {
		super(context);
	}
}
