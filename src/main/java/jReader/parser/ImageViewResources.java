/*
 * Skips drawing when the BitmapDrawable's bitmap has been recycled, since a Canvas throws on a
 * recycled bitmap; a null bitmap or any other drawable is drawn by ImageView as usual.
 */
package jReader.parser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView for page bitmaps that are recycled while they may still be set: a recycled bitmap is
 * not drawn.
 */
public class ImageViewResources extends ImageView {

	public ImageViewResources(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
				&& ((BitmapDrawable) drawable).getBitmap().isRecycled())
			return;
		super.onDraw(canvas);
	}
}
