/*
 * Keeps a single ResourceFactory: createInstance sets it, and destroy clears the queue and
 * interrupts the worker. runDownloadResource and nextController are synchronized on the instance,
 * so the queue and the worker field change only under that lock. The worker runs controllers
 * outside the lock until nextController finds the queue empty. nextController then clears worker,
 * so the next enqueue starts a fresh thread.
 */
package jReader.bll.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jReader.bll.State;
import jReader.bll.ViewController.ResourceController;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;

/**
 * Queue of resource controllers worked off by one background thread: a controller whose image
 * file is missing renders it (convertResource), otherwise it shows it (showResource). Controllers
 * of the page on screen go first.
 */
public class ResourceFactory {

	private static ResourceFactory instance;

	private LinkedList<ResourceController> queue = new LinkedList<ResourceController>();
	/**
	 * Null whenever no worker thread is running.
	 */
	private Thread worker;

	public static void createInstance() {
		instance = new ResourceFactory();
	}

	/**
	 * Null before createInstance and after destroy.
	 */
	public static ResourceFactory getInstance() {
		return instance;
	}

	/**
	 * Drops the queue and stops the worker after its current controller.
	 */
	public static void destroy() {
		if (instance != null) {
			// Locks the same monitor as the synchronized methods, so clearing cannot interleave
			// with an enqueue or a take.
			synchronized (instance) {
				instance.queue.clear();
				if (instance.worker != null)
					instance.worker.interrupt();
			}
			// The old worker finishes its current controller and then stops. Even if that
			// controller clears the interrupt flag with Thread.interrupted, the cleared queue ends
			// the loop.
			instance = null;
		}
	}

	/**
	 * Queues the controller once; an ACTIVE one goes to the front. RELEASE is handled by the
	 * controllers themselves and not queued.
	 */
	public void processResourceController(ResourceController controller) {
		if (controller.getState() != State.RELEASE)
			runDownloadResource(controller);
	}

	/**
	 * Queues the controller when it is not null and starts the worker if none runs.
	 */
	public synchronized void runDownloadResource(ResourceController controller) {
		if (controller != null) {
			// Removing first keeps each controller in the queue only once. Re-queuing B as ACTIVE
			// turns [A, B] into [B, A].
			queue.remove(controller);
			if (controller.getState() == State.ACTIVE)
				queue.addFirst(controller);
			else
				queue.addLast(controller);
		}
		// Worker creation and its clearing in nextController happen under the same lock, so a
		// queued controller is never left without a running worker.
		if (worker == null && !queue.isEmpty()) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					ResourceController next;
					while ((next = nextController()) != null) {
						// A controller may have switched to RELEASE while it waited in the queue.
						if (next.getState() == State.RELEASE)
							continue;
						// The file check decides between rendering and showing; both run outside
						// the lock, so enqueueing is not blocked during a render.
						if (new File(next.getPathToResource()).exists())
							next.showResource();
						else
							next.convertResource();
					}
				}
			}, "ResourceFactory");
			worker.start();
		}
	}

	/**
	 * Takes the next controller, or ends the worker (returns null) when the queue is empty or the
	 * worker was interrupted.
	 */
	private synchronized ResourceController nextController() {
		// isInterrupted reads the flag without clearing it.
		if (queue.isEmpty() || Thread.currentThread().isInterrupted()) {
			// Only the thread registered as worker clears the field.
			if (worker == Thread.currentThread())
				worker = null;
			return null;
		}
		return queue.removeFirst();
	}

	/**
	 * Decodes the image at full size. Throws when the file cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String path) throws FileNotFoundException {
		return decodeScaledBitmap(new File(path), 1);
	}

	/**
	 * Decodes the image at the size of a menu thumbnail, a seventh of the page.
	 */
	public static Bitmap decodeScaledBitmap(String path) throws FileNotFoundException {
		return decodeScaledBitmap(new File(path), 7);
	}

	/**
	 * Decodes the image with the given sample size (every n-th pixel).
	 */
	public static Bitmap decodeScaledBitmap(File f, int sampleSize) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes every pixel; a larger n reads about one pixel in n along each
		// side.
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		// decodeFile returns null for a missing or unreadable file; this turns that into an
		// exception callers can catch.
		if (bitmap == null)
			throw new FileNotFoundException(f.getAbsolutePath());
		return bitmap;
	}
}
