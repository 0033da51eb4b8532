/*
 * Records a document id in a navigation entry of type etDocument, and
 * NavigationStack.NavigateToCurrent casts every etDocument entry to this class to open its
 * document. The nested subclasses keep that entry type and add state for their kind of document.
 */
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
	 * section_ is the section shown; a new entry shows the first. The reader names no section
	 * when it opens a document (it passes "").
	 */
	public static class RichtextDocumentNavigationEntry extends DocumentNavigationEntry {

		/**
		 * The constructor leaves this at 0, the first section.
		 */
		public int section_;

		public RichtextDocumentNavigationEntry(DocumentId documentId, String sectionName) {
			super(documentId);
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
