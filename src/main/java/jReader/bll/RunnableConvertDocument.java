package jReader.bll;

import android.content.Context;

import com.googlecode.apdfviewer.PDF;

import jReader.controls.JReaderMenuItem;
import jReader.parser.BaseParser;

import java.io.File;

/**
 * Renders missing thumbnails from the document PDF, one queued menu item at a time, and yields
 * while big page views are being rendered.
 */
public class RunnableConvertDocument implements Runnable {

	Context context;
	public boolean isStopped = false;

	public RunnableConvertDocument(Context context) {
		this.context = context;
		isStopped = false;
	}

	public void onStopped() {
		isStopped = true;
	}

	@Override
	public synchronized void run() {
		File pdfFile = new File(BaseStaticClass.getPathToDocument() + ".pdf");
		while (!isStopped && BaseStaticClass.stackGetSmallImages.size() > 0) {
			// wait while the big page views are still being rendered
			if (BaseStaticClass.threadGetBigViews != null && BaseStaticClass.threadGetBigViews.getState() != Thread.State.TERMINATED) {
				try {
					// Waits 1.5 s while big views are still queued, otherwise 0.7 s, then checks
					// again.
					if (BaseStaticClass.stackGetBigView.size() > 0) {
						wait(1500);
					} else {
						wait(700);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			// The item is dequeued before rendering, so each item is handled once even if its
			// thumbnail already exists. The check and the take hold the stack's lock, so a clear on
			// the UI thread cannot come between them.
			JReaderMenuItem item;
			synchronized (BaseStaticClass.stackGetSmallImages) {
				if (BaseStaticClass.stackGetSmallImages.isEmpty()) {
					continue;
				}
				item = BaseStaticClass.stackGetSmallImages.remove(0);
			}
			String pathToThumbl = BaseStaticClass.getPathToThumbl(item.page.pageID);
			boolean exists = new File(pathToThumbl).exists();
			if (!exists) {
				PDF doc = new PDF(pdfFile);
				PDF.Size ps = new PDF.Size();
				// The size of page 0 is used for every thumbnail.
				doc.getPageSize(0, ps);
				BaseParser.convertPdfToSmallImage(pathToThumbl, doc, context, item.page.pageID, ps);
				// The UI is notified only for thumbnails rendered now. Existing files send no
				// message.
				item.handlerSetImage.sendEmptyMessage(0);
			}

		}

	}
}
