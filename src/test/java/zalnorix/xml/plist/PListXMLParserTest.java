/*
 * Parses property-list XML through ComponentFactory's getPlistObject, from a stream and from a
 * string, and checks the Dict tree that comes back. The first test covers every value type, nested
 * dicts and the typed lookups of Dict; the second shows that a bad integer, a bad date or a
 * cut-off document makes getPlistObject return null instead of throwing.
 */
package zalnorix.xml.plist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.xml.plist.domain.Date;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.False;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.Real;
import zalnorix.xml.plist.domain.True;

public class PListXMLParserTest {

	/**
	 * Shared opening: declaration, DOCTYPE and plist start tag; each test adds the root dict and,
	 * except the cut-off case, the closing tags.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\">";

	/** Every value type, nested dicts, and skipped array/data values, read from a stream. */
	@Test
	public void parsesEachValueTypeFromAStream() throws Exception {
		String xml = HEAD + "<dict>"
				+ "<key>PDAV-UniqueID</key><string>R&amp;D \u00e9</string>"
				+ "<key>icons</key><array><dict><key>x</key><string>y</string></dict><data>AAA=</data></array>"
				+ "<key>PDAV-ComponentType</key><integer> 4 </integer>"
				+ "<key>downloadSize</key><real>2.5</real>"
				+ "<key>expirationDate</key><date>2014-05-01T12:00:00Z</date>"
				+ "<key>blob</key><data>AAA=</data>"
				+ "<key>PDAV-FlagHidden</key><true/>"
				+ "<key>PDAV-FlagLocked</key><false/>"
				+ "<key>servers</key><dict><key>Debug</key><dict><key>catalog</key><string>c</string></dict></dict>"
				+ "</dict></plist>";
		PList plist = ComponentFactory.getInstance().getPlistObject(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		Dict root = (Dict) plist.getRootElement();

		// Keys keep the file's order, and the keys whose values are an array or data, icons and
		// blob, are absent from the map.
		assertEquals(Arrays.asList("PDAV-UniqueID", "PDAV-ComponentType", "downloadSize", "expirationDate",
				"PDAV-FlagHidden", "PDAV-FlagLocked", "servers"), new ArrayList<String>(root.getConfigMap().keySet()));
		assertEquals("R&D \u00e9", root.getConfiguration("PDAV-UniqueID").getValue());
		// The integer text carries spaces around it, so the value must be trimmed before it parses
		// as 4.
		assertEquals(4, root.getConfigurationInteger("PDAV-ComponentType").getValue().intValue());
		assertEquals(2.5f, ((Real) root.getConfigurationObject("downloadSize")).getValue(), 0f);
		// The Z suffix is read as UTC, so the millisecond count does not depend on the test
		// machine's time zone.
		assertEquals(1398945600000L, ((Date) root.getConfigurationObject("expirationDate")).getValue().getTime());
		assertEquals("true", ((True) root.getConfigurationObject("PDAV-FlagHidden")).getValue().toString());
		assertEquals("false", ((False) root.getConfigurationObject("PDAV-FlagLocked")).getValue().toString());
		Dict debug = (Dict) ((Dict) root.getConfigurationObject("servers")).getConfigurationObject("Debug");
		assertEquals("c", debug.getConfiguration("catalog").getValue());

		// Typed lookups give null, or the default, for a missing key or a value of another type.
		assertNull(root.getConfiguration("PDAV-ComponentType"));
		assertNull(root.getConfigurationInteger("PDAV-UniqueID"));
		// icons was skipped as an array, so even the untyped lookup finds nothing.
		assertNull(root.getConfigurationObject("icons"));
		zalnorix.xml.plist.domain.String none = new zalnorix.xml.plist.domain.String();
		// With a non-string value under the key, the default instance itself comes back, which
		// assertSame checks.
		assertSame(none, root.getConfigurationWithDefault("PDAV-ComponentType", none));
		assertEquals("R&D \u00e9", root.getConfigurationWithDefault("PDAV-UniqueID", none).getValue());
	}

	/** A plist held in a string parses too; malformed values or XML give no plist. */
	@Test
	public void parsesStringsAndRejectsMalformedDocuments() {
		ComponentFactory factory = ComponentFactory.getInstance();
		Dict root = (Dict) factory.getPlistObject(HEAD + "<dict><key>title</key><string>T</string></dict></plist>").getRootElement();
		assertEquals("T", root.getConfiguration("title").getValue());

		assertNull(factory.getPlistObject(HEAD + "<dict><key>n</key><integer>four</integer></dict></plist>"));
		assertNull(factory.getPlistObject(HEAD + "<dict><key>d</key><date>yesterday</date></dict></plist>"));
		// A document cut off before its closing dict and plist tags also gives null.
		assertNull(factory.getPlistObject(HEAD + "<dict><key>title</key><string>T</string>"));
	}
}
