/*
 * Builds an IndirectComponent from a component directory by parsing its Info.plist through
 * ComponentFactory and logging how long the parse took. A component is created only when the plist
 * parses, has a root element and that root carries a PDAV-ComponentType integer; in every other
 * case, including a missing file, it returns null.
 */
package zalnorix.bll.lancher;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;

import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;

public class IndirectComponentConfig {

	public static IndirectComponent getIndirectComponentCurrentType(Context localContext, 
																	String componentPathDir) 
	{
		IndirectComponent result = null;
		File infoPlistFile = new File(componentPathDir, "Info.plist");

		Date start = new Date();
		PList plistObject = null;
		
		if (infoPlistFile.exists()) {

			try {
				plistObject = ComponentFactory.getInstance().getPlistObject(new FileInputStream(infoPlistFile));
				Log.i("parse time:",""+(new Date().getTime() - start.getTime()));
			} catch (FileNotFoundException e) {
			
				e.printStackTrace();
			}
			start =new Date();
		}
		
		// The root is cast to Dict, so a plist whose root is any other type throws
		// ClassCastException.
		if (plistObject != null && (plistObject.getRootElement() != null)) {

			Dict aDict = (Dict) plistObject.getRootElement();
			zalnorix.xml.plist.domain.Integer intCompTypeP = aDict.getConfigurationInteger("PDAV-ComponentType");
			
			if (intCompTypeP != null) {
				intCompTypeP.getValue().intValue();
				
				result = new IndirectComponent(localContext, componentPathDir, plistObject);
			}
		}
		
		return (result);
	}
	
}
