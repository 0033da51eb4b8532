/*
 * Serves as the base for response parsers and holds the raw XML bytes, the updater and a dry-run
 * flag for subclasses. Parse builds a SAX reader, makes an XMLParser the content handler and
 * pushes this object as its first delegate, so the subclass overrides receive the callbacks. The
 * default callbacks do nothing. Parse succeeds only when no exception is caught and the handler
 * recorded no validation error. isDryRun must be set before Parse to affect objects built during
 * parsing.
 */
package zalnorix.bll.netUpdate.Parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import zalnorix.bll.netUpdate.Updater;

public abstract class ProtocolParser implements BaseXMLParser.XMLParserInterface {
    public Updater updater = null;
    private byte[] xml  = null;
    public boolean isDryRun = false;
    /**
     * Set on every Parse call. It is null after a successful parse and otherwise holds the caught
     * exception or the handler's validation error.
     */
    private Exception parseError;

    public Exception getParserError(){
        return parseError;
    }

    public ProtocolParser(byte[] xml, Updater updater) {
        this.xml = xml;
        this.updater = updater;
    }



    /**
     * Returns false, keeping the cause in parseError, on I/O or SAX failure or when a required
     * attribute is missing. A ParserConfigurationException is thrown to the caller instead.
     */
    public boolean Parse() throws SAXException, ParserConfigurationException{
        boolean success = false;

        SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        SAXParser parser = saxFactory.newSAXParser();

        XMLReader reader = parser.getXMLReader();
        // refuse external entities in server responses
        try {
            // If the first setFeature throws, the second is not attempted, and parsing goes on
            // with the reader's default entity handling.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // the reader does not support these features
        }
        XMLParser parserHandler = new XMLParser();

        // This object is the bottom delegate, and it receives the callbacks until a subclass
        // pushes another one, as UpdatesResponse does for each phase.
        parserHandler.PushDelegate(this);
        reader.setContentHandler(parserHandler);
        try {
            reader.parse(new InputSource(new ByteArrayInputStream(xml)));
            // testAttribute does not abort the SAX run, so missing attributes are checked only
            // here, after the whole document has been read.
            parseError = parserHandler.GetValidationError();
            success = parseError == null;
        } catch (IOException e) {
            parseError = e;
            e.printStackTrace();
        } catch (SAXException e) {
            parseError = e;
            e.printStackTrace();
        }

        // Stays false for every caught exception, so the caller has to read getParserError for the
        // cause.
        return success;
    }


    public void startElement(XMLParser parser, String uri, String localName, String qName, Attributes attributes) throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endElement(XMLParser parser, String uri, String localName, String qName) throws SAXException {
    }

    @Override
    public void characters(XMLParser parser, char[] ch, int start, int length) throws SAXException {

    }
}
