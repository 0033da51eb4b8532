/*
 * Base for request messages that subclasses render as XML by implementing _generateXML, which
 * writes through the shared xmlWriter field. xmlData and xmlPath each point xmlWriter at a fresh
 * stream before calling _generateXML, so subclasses must write only through xmlWriter and only
 * during those calls.
 */
package zalnorix.bll.netUpdate.requests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zalnorix.bll.XMLWriter.XMLWriter;

public abstract class BaseRequest {

	public boolean isDryRun;

	protected String updateId;

	protected byte[] xmlData;
	protected String xmlPath;
	protected XMLWriter xmlWriter;

	protected String[] DRYRUN_ATTR() {
		String[] ss = new String[2];
		ss[0] = "dry-run";
		if (isDryRun) {
		}
		ss[1] = "yes";
		return ss;
	}

	protected String[] UPDATE_ID_ATTR() {
		return new String[] { "update-id", updateId };
	}

	public String xml()
	{
		// Returns null when generation failed, because xmlData stays null after an IOException.
		byte []data = xmlData();
		
		String xml = null;
		
		if (data != null)
		{
			xml = new String(data);
		}
		
	
		return xml;
		
	}
	/**
	 * Generates XML data for this request and returns a reference to it.
	 * @return
	 */
	public byte[] xmlData() {
		// The bytes are cached after the first success, while a failed attempt leaves the field
		// null so the next call tries again.
		if (xmlData == null) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				xmlWriter = new XMLWriter(stream);
				_generateXML();
				xmlData = stream.toByteArray();
				stream.close();
						
			} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return xmlData;
	}

	/**
	 * Writes the XML data to a temporary path and return the path to that file.
	 * @return
	 */
	public String xmlPath() {
		// The file is written only when a subclass set xmlPath and no file exists there yet;
		// otherwise the path, or null, is returned as it is.
		if (xmlPath != null) {
			File file = new File(xmlPath);

			if (!file.exists()) {
				try {
					final FileOutputStream stream = new FileOutputStream(xmlPath);
					xmlWriter = new XMLWriter(stream);
					_generateXML();

					stream.close();
				} catch (final IOException ioe) {
				}
			}
		}

		return xmlPath;
	}

	public abstract void _generateXML() throws IOException;
}
