/*
 * Handles the hello response. The update-id of the hello element goes to the updater, and the
 * userinfo attributes are copied into the shared NUAccount. The device type goes to Device, and
 * program and property elements go to the XMLParser helpers. The ifs are independent, and each
 * element name matches at most one of them.
 */
package zalnorix.bll.netUpdate.Parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.Device;
import zalnorix.bll.netUpdate.NUAccount;
import zalnorix.bll.netUpdate.Updater;

public class HelloResponse extends ProtocolParser {

    public HelloResponse(byte[] xml, Updater updater) {
        super(xml, updater);
    }

    public void startElement(XMLParser parser, String uri, String localName, String qName, Attributes attributes) throws SAXException {

         if (localName.equals("hello")) {
            ArrayList<String> keys = new ArrayList<String>();
            keys.add("update-id");
            parser.testAttribute(attributes,  localName, keys);
            // A missing update-id is recorded as a validation error, but setUpdateId still runs
            // with null.
            updater.setUpdateId(attributes.getValue("update-id"));
        }

        if (localName.equals("userinfo")) {
            // Every userinfo attribute is passed through even when absent, so a missing one
            // reaches the account setter as null.
            NUAccount.getAccount().phone(attributes.getValue("phone"));
            NUAccount.getAccount().email(attributes.getValue("email"));
            NUAccount.getAccount().realName(attributes.getValue("real-name"));
            NUAccount.getAccount().address1(attributes.getValue("address-1"));
            NUAccount.getAccount().address2(attributes.getValue("address-2"));
            NUAccount.getAccount().address3(attributes.getValue("address-3"));
            NUAccount.getAccount().username(attributes.getValue("username"));
        }

        if (localName.equals("device")) {
            Device.descr(attributes.getValue("type"));
        }

        if (localName.equals("program")) {
            parser.ProcessProgram(attributes);
        }

        if (localName.equals("property")) {
            parser.ProcessProperty(attributes, updater);
        }

        localName.equals("server-time");

         // ProtocolParser.startElement has an empty body, so this call adds no behaviour.
         super.startElement(parser, uri, localName, qName,attributes);

    }
}
