/*
 * Pairs a document page with its gallery ImageView and a thumbnail bitmap loaded on demand. A
 * message to handlerSetImage decodes the page's thumbnail file, if one exists and none is loaded
 * yet, then shows it. releaseBitmap frees the bitmap and detaches the view.
 */
package jReader.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import jReader.bll.BaseStaticClass;
import jReader.bll.DocumentPage;

import java.io.File;

public class JReaderMenuItem {
	public  DocumentPage page;
	public  ImageView galleryView;
	public Bitmap imgBitmap;
	public Handler handlerSetImage = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (imgBitmap == null) {
				String pathToThumbl = BaseStaticClass.getPathToThumbl(page.pageID);
				if (new File(pathToThumbl).exists()) {
					imgBitmap = BitmapFactory.decodeFile(pathToThumbl);
					// With no view attached, the freshly decoded bitmap is recycled at once rather
					// than kept.
					if (galleryView != null) {
						galleryView.setImageBitmap(imgBitmap);
					} else
						releaseBitmap();
				}
			}
			return false;
		}
	});

	public void releaseBitmap() {
		if (imgBitmap != null && !imgBitmap.isRecycled()) {
			imgBitmap.recycle();
		}
		// Cleared even when already recycled, so the next handler message decodes the file again.
		imgBitmap = null;
		galleryView = null;
	}
}
