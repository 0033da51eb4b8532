/*
 * A DirectComponent that hosts child components by giving each one to a new PelsaTraReader, either
 * for normal display or at a search result. Before either launch, setPropertyForChildComponent
 * fills the child's empty section style fields, so the reader always gets non-empty colours and
 * button names.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import pelsaTra.vReader.PelsaTraReader;
import pelsaTra.vReader.vReaderSearchResult;

public class PelsaTra extends DirectComponent {

	/**
	 * Fallback styles, used only when both the child and this component leave a field empty.
	 */
	public String baseSectionGradientStart	= "#eeeeee";
	public String baseSectionGradientEnd 	= "#bbbbbb";

	public String baseSectionTextColor 		= "#000000";
	public String baseSectionOpenButton 	= "section_open_button";
	public String baseSectionCloseButton 	= "section_close_button";

	public PelsaTra(Context localContext, String aDir)
	{
		super(localContext, aDir);
	}
	
	@Override
	public void runChildComponent(Component targetCompon, Activity localContext) {
		Log.v("pelsaTra", "runChaildComponent");
		
		setPropertyForChildComponent(targetCompon);
		
		new PelsaTraReader(targetCompon).componentDidLoad(localContext);
	}
	
	// Fills empty section styles from this component, or from the defaults
	public void setPropertyForChildComponent(Component targetCompon)
	{
		// Each field keeps the child's own value when it is set; otherwise it takes this
		// component's value, and the base default only if that is also empty. Example: child and
		// parent sectionTextColor both "" gives "#000000". length() throws on null, so these
		// fields must be non-null.
		if(targetCompon.sectionGradientStart.length() == 0) {
			if(sectionGradientStart.length() > 0)
				targetCompon.sectionGradientStart = sectionGradientStart;
			else	
				targetCompon.sectionGradientStart = baseSectionGradientStart;
		}
		
		if(targetCompon.sectionGradientEnd.length() == 0) {
			if(sectionGradientEnd.length() > 0)
				targetCompon.sectionGradientEnd = sectionGradientEnd;
			else	
				targetCompon.sectionGradientEnd = baseSectionGradientEnd;
		}
		
		if(targetCompon.sectionTextColor.length() == 0) {
			if(sectionTextColor.length() > 0)
				targetCompon.sectionTextColor = sectionTextColor;
			else	
				targetCompon.sectionTextColor = baseSectionTextColor;
		}
		
		if(targetCompon.sectionOpenButton.length() == 0) {
			if(sectionOpenButton.length() > 0)
				targetCompon.sectionOpenButton = sectionOpenButton;
			else	
				targetCompon.sectionOpenButton = baseSectionOpenButton;
		}
		
		if(targetCompon.sectionCloseButton.length() == 0) {
			if(sectionCloseButton.length() > 0)
				targetCompon.sectionCloseButton = sectionCloseButton;
			else	
				targetCompon.sectionCloseButton = baseSectionCloseButton;
		}
	}
	
	@Override
	public void runChildComponentSearchResult(Component targetCompon, Activity localContext,vReaderSearchResult searchResult) {
		
		// Same style filling as runChildComponent, so a child opened from a search gets the same
		// section styles.
		setPropertyForChildComponent(targetCompon);
		
		new PelsaTraReader(targetCompon).componentDidLoadWithSearchResult(localContext, searchResult);

	}
}
