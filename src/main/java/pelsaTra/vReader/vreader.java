/*
 * Static slots that the open reader fills, so other screens can reach the book's id and the front
 * activity.
 */
package pelsaTra.vReader;

import android.app.Activity;

/**
 * What the open reader shares: the creator id of the book (the component's UniqueID), which
 * keys its saved state and notes, and the reader activity in front, which starts the next
 * screen.
 */
public class vreader {

	public static String BookCreatorID;

	public static Activity currentActivity;
}
