/*
 * Holds one rpc element read from its XML attributes and runs it on a target object that the
 * environment's delegate creates from the target name. While its element is open it is also the
 * parser delegate. It ignores every event except its own closing tag, which hands control back to
 * the previous delegate.
 */
package zalnorix.bll.netUpdate.ActionItems;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.Parser.BaseXMLParser;
import zalnorix.bll.netUpdate.Parser.XMLParser;
import zalnorix.bll.netUpdate.RPCTarget;
import zalnorix.bll.netUpdate.UpdateEnvironment;

/**
 * One remote procedure call of an action: <rpc uuid target op-code report-result>. It is run on
 * the RPCTarget that the environment's delegate supplies for its target.
 */
public class RPCItem implements BaseXMLParser.XMLParserInterface {

	public String uuid;
	public int result;
	public byte[] resultData;
	public boolean isDryRun;
	public boolean shouldReportResult;
	private String target;
	private int opCode;

	public RPCItem(Attributes attr) {
		uuid = attr.getValue("uuid");
		target = attr.getValue("target");
		String code = attr.getValue("op-code");
		// A missing op-code leaves opCode at 0, while a non-numeric one throws
		// NumberFormatException out of the constructor.
		if (code != null)
			opCode = Integer.parseInt(code);
		// Only the exact, case-sensitive value "yes" turns reporting on; a missing attribute turns
		// it off.
		shouldReportResult = "yes".equals(attr.getValue("report-result"));
	}

	/**
	 * @return false when no delegate or no target for this call is set
	 */
	public boolean perform(Exception err) {
		UpdateEnvironment environment = UpdateEnvironment.getSharedUpdateEnvironment();
		RPCTarget rpcTarget = environment.delegate == null ? null
				: environment.delegate.newRPCTarget(target);
		if (rpcTarget == null)
			return false;
		resultData = new byte[0];
		// The call passes no input data, result takes the target's return value, and err is handed
		// to the target unchanged.
		result = rpcTarget.performRPC(opCode, null, resultData, err);
		return true;
	}

	// XMLParserInterface methods.
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(XMLParser parser, String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
	}

	@Override
	public void endElement(XMLParser parser, String uri, String localName,
			String qName) throws SAXException {
		// Nested elements are ignored, so this item stays the delegate until its own closing rpc
		// tag.
		if (localName.equals("rpc"))
			parser.PopDelegate();
	}

	@Override
	public void characters(XMLParser parser, char[] ch, int start, int length)
			throws SAXException {
	}
}
