package pelsaTra.iface.vReader;

/**
 * A document on the navigation stack. The nested entries add what rich-text, index and algorithm
 * documents keep.
 */
public class DocumentNavigationEntry extends NavigationEntry {

	public DocumentId document_id_;

	public DocumentNavigationEntry(DocumentId documentId) {
		super(EntryType.etDocument);
		document_id_ = documentId;
	}

	/**
	 * section_ is the section shown. A section name opens the section with that title; an empty
	 * or unknown name opens the first.
	 */
	public static class RichtextDocumentNavigationEntry extends DocumentNavigationEntry {

		public int section_;

		public RichtextDocumentNavigationEntry(DocumentId documentId, String sectionName) {
			super(documentId);
			if (sectionName.length() > 0) {
				RichtextDocument rd = new RichtextDocument(documentId);
				for (int i = rd.numSections() - 1; i >= 0; i--) {
					if (rd.titleForSection(i).equals(sectionName))
						section_ = i;
				}
			}
		}
	}

	public static class IndexDocumentNavigationEntry extends DocumentNavigationEntry {

		public IndexDocumentNavigationEntry(DocumentId documentId) {
			super(documentId);
		}
	}

	/**
	 * score_ holds the points of the link that led to this algorithm step or end; the end
	 * document sums them back to the algorithm start.
	 */
	public static class AlgorithmDocumentNavigationEntry extends DocumentNavigationEntry {

		public long score_;

		public AlgorithmDocumentNavigationEntry(DocumentId documentId, long score) {
			super(documentId);
			score_ = score;
		}
	}
}
