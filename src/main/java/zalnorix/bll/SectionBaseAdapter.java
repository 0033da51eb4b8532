package zalnorix.bll;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.HashMap;

/**
 * Object for build list with sections
 *
 */

public abstract class SectionBaseAdapter extends BaseAdapter implements SectionIndexer {
    /*
     * variables needed to make adapter an SectionIndexer
     */
    
    protected HashMap<String, Integer> positions;
    /**
     * process() must fill positions and sections before the list asks for sections; the names in
     * sections are the keys of positions.
     */
    protected String[] sections;

    /*
     * This method has to set the section variables
     */
    
    public abstract void process();
       
    /*
     * (non-Javadoc)
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    
    @Override
    public final int getPositionForSection(int section){
    	// Returns -1 for an index outside sections or for a section name with no position.
    	int ret_value = -1;
    	try {
	       Integer position = positions.get(sections[section]);
	    	ret_value = (position == null)?-1:position; 
    	} catch(ArrayIndexOutOfBoundsException e){
    		e.printStackTrace();
    	}
    	return ret_value;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SectionIndexer#getSections()
     */
    
    @Override
    public final Object[] getSections(){
        return sections;
    }
}
