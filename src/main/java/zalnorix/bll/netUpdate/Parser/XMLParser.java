/*
 * Acts as the SAX handler shared by the response parsers. It keeps a stack of delegates whose top
 * is the inherited delegate field, and it offers helpers that those delegates call back into.
 * These helpers gather text, record missing attributes as a validation error and copy program and
 * property attributes into NUAccount and the updater.
 */
package zalnorix.bll.netUpdate.Parser;

import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;

import zalnorix.bll.netUpdate.NUAccount;
import zalnorix.bll.netUpdate.Updater;

public class XMLParser extends BaseXMLParser {
    private StringBuilder accumulator_;
    private Exception validationError_;
    /**
     * The last entry is always the current delegate, and PushDelegate and PopDelegate keep the
     * delegate field equal to it.
     */
    private ArrayList<Object> delegateStack_ = new ArrayList<Object>();

    public Exception GetValidationError(){
        return validationError_ ;
    }

    public void  PushDelegate(BaseXMLParser.XMLParserInterface dlgt) {
        this.delegateStack_.add(dlgt);
        this.delegate = dlgt;
    }

    /**
     * Popping an empty stack changes nothing, and popping the last entry sets delegate to null.
     */
    public void  PopDelegate(){
        int count = this.delegateStack_.size();
        if (count != 0) {
            this.delegateStack_.remove(count - 1);
        }
        count = this.delegateStack_.size();
        if (count != 0) {
            this.delegate = (BaseXMLParser.XMLParserInterface)this.delegateStack_.get(count - 1);
        }
        else {
            this.delegate = null;
        }
    }

    private Date getProgramExpiration(String expire){
        Date result = null;
        String[] ymd = expire.split("-");
        if (ymd.length != 3) {
           return result;
        }


        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, so
        // "2099-12-31" becomes Date(199, 11, 31) at local midnight. A part that is not numeric
        // throws NumberFormatException.
        result = new Date(Integer.parseInt(ymd[0]) -1900, Integer.parseInt(ymd[1]) -1, Integer.parseInt(ymd[2]));

        return result;
    }

    public void ProcessProgram(Attributes attributes) {
        NUAccount.getAccount().programName(attributes.getValue("name"));
        String expire = attributes.getValue("renewal-date");
        // A missing or empty renewal-date becomes the fixed date 2099-12-31, and any value that
        // does not split into three dash-separated parts gives a null expiration.
        if (expire == null || expire.isEmpty()) {
            expire = "2099-12-31";
        }
        NUAccount.getAccount().programExpiration(this.getProgramExpiration(expire));
    }


    public void ProcessProperty(Attributes attributes, Updater updater) {
    	 // The arguments go in the order value, name, type, which differs from the order of the
    	 // attributes in the element.
    	 updater.setPropertyForKeyInSet(attributes.getValue("value"), 
                 attributes.getValue("name"),
                 attributes.getValue("type")); 
    	
    }


    public void NewAccumulator() {
        this.accumulator_ = new StringBuilder();
    }


    /**
     * Must follow NewAccumulator, since a null accumulator throws NullPointerException here.
     */
    public String CopyAccumulatorAndReset() {
        String result = this.accumulator_.toString();
        this.accumulator_ = null;
        return result;
    }


    public void Accumulate(String text) {
        // Text that arrives while no accumulator is open is dropped rather than buffered.
        if ( this.accumulator_ != null) {
            this.accumulator_.append( text) ;
        }
    }


    public void testAttribute(Attributes attributes,  String element, ArrayList<String> keys) {
        for (String key : keys) {
            if (attributes.getValue(key) == null) {
                // Each missing key overwrites the same error, and nothing clears it, so one
                // missing attribute makes the whole Parse fail.
                validationError_ = new Exception("code:nuerrInvalidXMLMissingAttribute") ;
            }
        }
    }


}
