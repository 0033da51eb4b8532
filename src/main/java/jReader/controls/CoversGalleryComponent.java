/*
 * A Gallery subclass with only the two-argument constructor, which is the one layout inflation
 * calls.
 */
package jReader.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The covers gallery of the library screen, declared in its layout.
 */
public class CoversGalleryComponent extends Gallery {

	public CoversGalleryComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
