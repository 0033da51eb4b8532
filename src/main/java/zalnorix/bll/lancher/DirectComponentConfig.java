/*
 * Maps a component folder name to the DirectComponent subclass that should load it, falling back
 * to plain DirectComponent. Every choice reads from the assets path "components/" plus the folder
 * name; for example, "jReader" becomes "components/jReader".
 */
package zalnorix.bll.lancher;

import android.content.Context;

public class DirectComponentConfig {
	
	public static DirectComponent getDirectComponentCurrentType(Context mContext,String folderName)
	{
		DirectComponent newComponent = null;
		if(folderName.equals("vReader"))
			newComponent = new PelsaTra(mContext, "components/"+folderName);
		else if(folderName.equals("vReader_7"))
			newComponent = new PelsaTraVersion7(mContext, "components/"+folderName);
		else if(folderName.equals("jReader"))
			newComponent = new JReaderComponent(mContext, "components/"+folderName);
		else
			newComponent = new DirectComponent(mContext, "components/"+folderName);
		return newComponent;
	}

}
