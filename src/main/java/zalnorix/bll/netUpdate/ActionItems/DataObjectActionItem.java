/*
 * Base for actions tied to one device file. It parses an iphone-file child into file and hands
 * other children, such as rpc, to ActionItem. The element name given to the constructor is the
 * closing tag that returns parsing to the parent delegate.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.Parser.XMLParser;
import zalnorix.bll.netUpdate.iPhoneFile;

//Base class action items that install or uninstall data objects.
public class DataObjectActionItem extends ActionItem {

	protected iPhoneFile file;
	private String xmlElementName = null;

	public DataObjectActionItem(Attributes attr, String name) {
		super(attr);
		xmlElementName = name;
	}

	public iPhoneFile getFile() {
		return file;
	}

	public void setFile(iPhoneFile file) {
		this.file = file;
	}

	// XMLParserInterface methods.
	@Override
	public void endElement(XMLParser parser, String uri, String localName,
			String qName) throws SAXException {
		if (localName.equals(xmlElementName))
			parser.PopDelegate();
	}

	@Override
	public void startElement(XMLParser parser, String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		boolean handled = false;
		// location and name are required. An install-style of zip also needs a numeric
		// unzipped-size, since parseInt throws on a missing or malformed value; any other style
		// keeps the iPhoneFile default.
		if (localName.equals("iphone-file")) {
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("location");
			keys.add("name");
			parser.testAttribute(attributes, localName, keys);
			file = new iPhoneFile(attributes.getValue("location"),
					attributes.getValue("name"));
			String temp = attributes.getValue("install-style");
			if (temp != null) {
				if (temp.equals("zip")) {
					file.installStyle = iPhoneFile.tagFileInstallStyle.FileInstallStyleZip;
					file.zipSize = Integer.parseInt(attributes
							.getValue("unzipped-size"));
				}
			}
			handled = true;
		}
		if (!handled)
			super.startElement(parser, uri, localName, qName, attributes);
	}

	@Override
	public void onResponseReceivedSuccess(InputStream is) {

	}

	@Override
	public void onResponseReceivedError(String errorMessage) {

	}

}
