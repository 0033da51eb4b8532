/*
 * Wraps a packed int id whose top byte selects a document type. GetType maps that byte to the
 * enum, and NavigableP uses the type to decide whether an id gets a screen of its own. The class
 * is Serializable so ids can be stored inside saved navigation entries.
 */
package pelsaTra.iface.vReader;

import java.io.Serializable;

/**
 * A packed document id: the document type code in the top byte (bits 24-31), the rest of the
 * bits as the type lays them out. For example 0x01000007 is plain document 7.
 */
public class DocumentId implements Serializable {

	/** Type of a packed id; i is the code held in its top byte. */
	public enum DocumentType {
		dtUndefined(0), dtDocument(1), dtTabbedDocument(2), dtAlgorithmStart(3), dtAlgorithmStep(4),
		dtAlgorithmEnd(5), dtImageDocument(6), dtCalculatorDocument(7), dtIndexDocument(8),
		dtModuleList(9), dtModule(10), dtImage(11), dtVideo(12);

		public int i;

		DocumentType(int i) {
			this.i = i;
		}
	}

	public int packedId;

	public DocumentId(int packedId) {
		this.packedId = packedId;
	}

	/**
	 * The type named by the top byte, or dtUndefined for a code no type has.
	 */
	public DocumentType GetType() {
		// The unsigned shift keeps a top byte of 0x80 or more in the range 128 to 255 rather than
		// making it negative; for 0x01000007 the code is 1, which is dtDocument.
		int code = packedId >>> 24;
		// A linear scan over the thirteen constants; code 0 matches dtUndefined itself.
		for (DocumentType type : DocumentType.values()) {
			if (type.i == code)
				return type;
		}
		return DocumentType.dtUndefined;
	}

	/**
	 * True for the types the reader shows as a screen of its own, which go on the navigation
	 * stack; false for images, videos and unknown types.
	 */
	public boolean NavigableP() {
		DocumentType type = GetType();
		return type != DocumentType.dtUndefined && type != DocumentType.dtImage && type != DocumentType.dtVideo;
	}
}
