/*
 * Keeps a queue of photo addresses and empties it on request, locking on the queue object itself
 * while it clears.
 */
package zalnorix.bll;

import android.content.Context;

import java.util.LinkedList;

/**
 * Loader of catalog product images. It keeps a queue of photos waiting to be loaded, which
 * ApplicationPDB empties each time it hands the loader out again.
 */
public class ImageLoader {

	private final LinkedList<String> photosQueue = new LinkedList<String>();

	/**
	 * The context is accepted but not kept.
	 */
	public ImageLoader(Context context) {
	}

	/** Drops every photo still waiting in the queue. */
	public void CleanPhotoQ() {
		synchronized (photosQueue) {
			photosQueue.clear();
		}
	}
}
