/*
 * Forwards SAX events to a delegate that can be swapped, so that different objects can take over
 * parts of one document as elements open and close. Element events pass the chosen name in the
 * localName slot and cast this handler to XMLParser, so the handler must be used as that subclass.
 */
package zalnorix.bll.netUpdate.Parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that hands every event to the current delegate. The element name passed on is the
 * local name, or the qualified name when the parser is not namespace-aware and leaves the local
 * name empty.
 */
public class BaseXMLParser extends DefaultHandler {

    /**
     * Receives the events; XMLParser keeps a stack of them. Events are dropped while it is null.
     */
    protected XMLParserInterface delegate;

    /**
     * Each callback gets the parser, so a delegate can swap itself out, as RPCItem does with
     * PopDelegate on its closing tag.
     */
    public interface XMLParserInterface {
        public void startDocument() throws SAXException;

        public void endDocument() throws SAXException;

        public void startElement(XMLParser parser, String uri, String localName, String qName, Attributes attributes) throws SAXException;

        public void endElement(XMLParser parser, String uri, String localName, String qName) throws SAXException;

        public void characters(XMLParser parser, char[] ch, int start, int length) throws SAXException;
    }

    private static String name(String localName, String qName) {
        // Example: with namespaces off, startElement("", "", "rpc", ...) yields "rpc" from qName;
        // with them on, a prefixed "nu:rpc" yields its local name "rpc".
        return localName != null && localName.length() > 0 ? localName : qName;
    }

    @Override
    public void startDocument() throws SAXException {
        if (delegate != null)
            delegate.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        if (delegate != null)
            delegate.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (delegate != null)
            delegate.startElement((XMLParser) this, uri, name(localName, qName), qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (delegate != null)
            delegate.endElement((XMLParser) this, uri, name(localName, qName), qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (delegate != null)
            delegate.characters((XMLParser) this, ch, start, length);
    }
}
