/*
 * Reads an exception response through the SAX delegate callbacks that XMLParser forwards to it.
 * The exception element's name attribute fills name. Characters between text tags are collected in
 * the parser's accumulator and stored in text when the tag closes. Each control element stores its
 * value under its id in controls_. A missing required attribute is recorded on the parser, not
 * thrown, so parsing continues and the field gets null.
 */
package zalnorix.bll.netUpdate.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.Updater;

public class ExceptionParser extends ProtocolParser {
    public String  name       =  null;
    public String  text       =  null;
    public Map<String, Object> controls_  = null;

    public ExceptionParser(byte[] xml, Updater updater){
        super(xml, updater);
        this.controls_ = new HashMap<String,Object>();
    }

    public void startElement(XMLParser parser, String uri, String localName, String qName, Attributes attributes) throws SAXException {

        if (localName.equals("exception")) {
            ArrayList<String> keys = new ArrayList<String>();
            keys.add("name");
            parser.testAttribute(attributes,  localName, keys);
            // If name is missing, testAttribute only records the error, so this still runs and
            // sets name to null.
            this.name = attributes.getValue("name");
        }

        if (localName.equals("text")) {
            // Collection starts here, and characters outside a text element are dropped because
            // Accumulate ignores a null accumulator.
            parser.NewAccumulator();
        }
        if (localName.equals("control")) {
            ArrayList<String> keys = new ArrayList<String>();
            keys.add("value");
            keys.add("id");
            parser.testAttribute(attributes,  localName, keys);
            // A later control with the same id replaces the earlier value, and a control without
            // an id is stored under the null key, which HashMap accepts.
            this.controls_.put(attributes.getValue("id"), attributes.getValue("value"));
        }
    }


    public void endElement(XMLParser parser, String uri, String localName, String qName) throws SAXException {
        if (localName.equals("text")) {
            // Resetting the accumulator to null stops collection, so any text after this element
            // is ignored.
            this.text = parser.CopyAccumulatorAndReset();
        }
    }

    public void characters(XMLParser parser, char[] ch, int start, int length) throws SAXException {
        // The whole buffer is turned into a String and then sliced, which gives the same result as
        // new String(ch, start, length).
        parser.Accumulate( (new String( ch).substring( start, start + length) ));
    }
}
