/*
 * A RelativeLayout with static touch-tracking state: direction flags and first and previous
 * coordinates starting at -1, shared by every instance.
 */
package jReader.controls;

import android.content.Context;
import android.widget.RelativeLayout;

public class JReaderRelativeLayout   extends RelativeLayout{

	int countSimple=0;
	
	public JReaderRelativeLayout(Context context) {
		super(context);
	}


	public static boolean flagVertical=false;
	public static boolean flagHorizontal=false;
	public static float previousX=-1;
	public static float previousY=-1;
	public static float firstX=-1;
    public static float firstY=-1;
	
}
