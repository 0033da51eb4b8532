/*
 * Keeps a singleton vector of navigation entries and the index of the current one. Push, Replace
 * and saveCurrentState write the whole vector to PersistentState, while Pop and Clear change it
 * only in memory. GetInstance restores the saved vector on first use and points current at its
 * last entry, and NavigateToCurrent opens a screen for the current entry through PelsaTraReader.
 * setNavigationLock and IncrementCurrent let a caller step current forward, and the lock clears
 * when current reaches the last entry.
 */
package pelsaTra.iface.vReader;

import java.util.Vector;

import pelsaTra.vReader.PelsaTraReader;

/**
 * The reader's history for the open book, one entry per screen, saved in the book's persistent
 * state and loaded again when the book opens. The current entry is normally the last; replaying a
 * loaded stack and the algorithm score walk move it for a while.
 */
public class NavigationStack {

	/** The persistent state id the stack is saved under. */
	public static final int kNavigationStackState = 7146274;

	/**
	 * Shared by every caller; null after Cleanup until the next GetInstance.
	 */
	private static NavigationStack instance_;

	private Vector<NavigationEntry> entries_ = new Vector<NavigationEntry>();
	private int current_ = -1;
	private boolean navigationLock_;

	/**
	 * The stack of the book in vreader.BookCreatorID; the first call after Cleanup loads the one
	 * saved for that book.
	 */
	@SuppressWarnings("unchecked")
	public static NavigationStack GetInstance() {
		if (instance_ == null) {
			instance_ = new NavigationStack();
			Object saved = PersistentState.Get(kNavigationStackState);
			// Anything else read back, including null when nothing was saved, leaves a new empty
			// stack with current at -1.
			if (saved instanceof Vector) {
				// The saved vector becomes the live one, so later saves write it back under the
				// same id.
				instance_.entries_ = (Vector<NavigationEntry>) saved;
				instance_.current_ = instance_.entries_.size() - 1;
			}
		}
		return instance_;
	}

	/** Drops the stack, so that the next GetInstance loads the one of the book then open. */
	public static void Cleanup() {
		instance_ = null;
	}

	public boolean Empty() {
		return entries_.isEmpty();
	}

	public int Size() {
		return entries_.size();
	}

	/** The current entry, or null when the stack is empty. */
	public NavigationEntry Current() {
		if (current_ < 0 || current_ >= entries_.size())
			return null;
		return entries_.get(current_);
	}

	public int GetCurrent() {
		return current_;
	}

	public void SetCurrent(int current) {
		// There is no bounds check here, and Current() returns null for any index outside the
		// vector.
		current_ = current;
	}

	/** Drops the entries after the current one, appends the entry, makes it current and saves. */
	public void Push(NavigationEntry entry) {
		// With entries A, B, C and current at 0, pushing D removes C and B, which leaves A, D with
		// current at 1.
		while (entries_.size() > current_ + 1)
			entries_.remove(entries_.size() - 1);
		entries_.add(entry);
		current_ = entries_.size() - 1;
		saveCurrentState();
	}

	/** Drops the last entry; the one before it becomes current. */
	public void Pop() {
		// Pop does not save, so a popped entry stays in the stored state until the next Push or
		// Replace.
		if (!entries_.isEmpty())
			entries_.remove(entries_.size() - 1);
		// Current moves to the new last entry whatever it was before, and an empty stack gives -1.
		current_ = entries_.size() - 1;
	}

	public void Clear() {
		entries_.clear();
		current_ = -1;
	}

	/** Puts the entry in place of the current one and saves. */
	public void Replace(NavigationEntry entry) {
		// On an empty stack or with current out of range, nothing is replaced or saved.
		if (Current() != null) {
			entries_.set(current_, entry);
			saveCurrentState();
		}
	}

	/** Opens the screen of the current entry. */
	public void NavigateToCurrent() {
		NavigationEntry entry = Current();
		if (entry == null)
			return;
		switch (entry.getType()) {
		case etModuleList:
			PelsaTraReader.getInstance().displayScreenWithType(PelsaTraReader.ScreenTypes.screenModuleList);
			break;
		case etModule:
			PelsaTraReader.getInstance().displayScreenWithType(PelsaTraReader.ScreenTypes.screenModule);
			break;
		case etDocument:
			// Every etDocument entry must be a DocumentNavigationEntry or one of its subclasses,
			// or this cast throws.
			PelsaTraReader.getInstance().displayDocumentWithId(((DocumentNavigationEntry) entry).document_id_);
			break;
		// etBook entries fall through here and open nothing.
		default:
			break;
		}
	}

	/**
	 * Moves to the next entry while a loaded stack is replayed; the lock comes off at the last
	 * entry.
	 */
	public void IncrementCurrent() {
		// With three entries and current at 0, two calls bring current to 2 and the second clears
		// the lock; further calls leave current at 2.
		if (current_ < entries_.size() - 1)
			current_++;
		// Checked after the step, so the call that lands on the last entry clears the lock, and on
		// an empty stack the first call clears it.
		if (current_ >= entries_.size() - 1)
			navigationLock_ = false;
	}

	public void setNavigationLock(boolean lock) {
		navigationLock_ = lock;
	}

	public boolean getNavigationLock() {
		return navigationLock_;
	}

	public void saveCurrentState() {
		// Passes the live vector, which Set serializes at once, so later changes are stored only
		// at the next save.
		PersistentState.Set(kNavigationStackState, entries_);
	}
}
