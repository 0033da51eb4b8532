/*
 * Launches the pelsaTra reader for a child component, either opening the book normally or opening
 * it at a search hit. Both paths build a new PelsaTraReader around the component.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import pelsaTra.vReader.vReaderSearchResult;
import pelsaTra.vReader.PelsaTraReader;

public class PelsaTraVersion7 extends DirectComponent {

	public PelsaTraVersion7(Context localContext, String aDir) {
		
		super(localContext, aDir);
	}
	@Override
	public void runChildComponent(Component targetCompon, Activity localContext) {
		
		Log.v("pelsaTra_7", "runChaildComponent");
		new PelsaTraReader(targetCompon).componentDidLoad(localContext);
	}
	
	@Override
	public void runChildComponentSearchResult(Component targetCompon, Activity localContext,vReaderSearchResult searchResult) {
		
		new PelsaTraReader(targetCompon).componentDidLoadWithSearchResult(localContext,searchResult);

	}
}
