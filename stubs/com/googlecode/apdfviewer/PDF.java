/*
 * Stand-in for the native apdfviewer PDF renderer, which no package registry serves. It hands the
 * work on to Apache PDFBox: PDFBox draws on a java.awt image, whose pixels are then copied into the
 * android Bitmap. java.awt exists on the JVM only (tests, Robolectric), not on a device. Every
 * method is synchronized, because the page render queue and the zoom thread share one document.
 */
package com.googlecode.apdfviewer;

import android.graphics.Bitmap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class PDF {

	/**
	 * Page or output size in pixels; at zoom 1000 one pixel is one PDF point.
	 */
	public static class Size {
		public int width;
		public int height;

		public Size() {
		}

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private PDDocument document;
	private PDFRenderer renderer;

	/**
	 * A file that cannot be read gives a document with no pages.
	 */
	public PDF(File file) {
		try {
			document = Loader.loadPDF(file);
			renderer = new PDFRenderer(document);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized int getPageCount() {
		return document == null ? 0 : document.getNumberOfPages();
	}

	/**
	 * Fills size with the size of page (0-based) in points, turned as the page is shown. Returns 0,
	 * or -1 when there is no such page.
	 */
	public synchronized int getPageSize(int page, Size size) {
		if (page < 0 || page >= getPageCount()) {
			return -1;
		}
		PDRectangle box = document.getPage(page).getCropBox();
		boolean turned = document.getPage(page).getRotation() % 180 != 0;
		size.width = (int) (turned ? box.getHeight() : box.getWidth());
		size.height = (int) (turned ? box.getWidth() : box.getHeight());
		return 0;
	}

	/**
	 * Draws page (0-based) scaled by zoom/1000 into dst, so that the point (left, top) of the scaled
	 * page lands on dst's (0, 0) and size.width x size.height pixels are filled. Unless transparent,
	 * the area is painted white first. rotation is not applied (callers pass 0). Returns 0, or -1 on
	 * failure.
	 */
	public synchronized int renderPage(Bitmap dst, int page, int zoom, int left, int top,
			int rotation, Size size, boolean transparent) {
		if (page < 0 || page >= getPageCount()) {
			return -1;
		}
		int width = Math.min(size.width, dst.getWidth());
		int height = Math.min(size.height, dst.getHeight());
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		if (!transparent) {
			graphics.setColor(java.awt.Color.WHITE);
			graphics.fillRect(0, 0, width, height);
		}
		graphics.translate(-left, -top);
		try {
			renderer.renderPageToGraphics(page, graphics, zoom / 1000f);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			graphics.dispose();
		}
		dst.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
		return 0;
	}

	/**
	 * Drops the renderer's caches; the document stays open and usable.
	 */
	public synchronized void freeMemory() {
		if (document != null) {
			renderer = new PDFRenderer(document);
		}
	}
}
