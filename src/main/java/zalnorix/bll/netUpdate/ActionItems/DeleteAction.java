/*
 * Deletes the file named by the parsed iphone-file element, and removes a whole directory tree
 * only when allowed to.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.io.File;

import org.xml.sax.Attributes;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.NULog.NULog;

//NetUpdate delete action item allows for deletion of files / directories from the iPhone filesystem.
public class DeleteAction extends DataObjectActionItem {
	public boolean shouldDeleteDirectoryTree;

	public DeleteAction(Attributes attr) {
		super(attr, "delete");

		// Only the exact value yes enables tree deletion; an absent or different value leaves it
		// false.
		String delete = attr.getValue("delete-directory");
		if (delete != null)
			shouldDeleteDirectoryTree = delete.equals("yes");
	}

	/**
	 * Returns false only when the final delete fails. A missing target succeeds, and a directory
	 * without the flag records error 401 yet still returns true. Dry runs touch nothing and
	 * succeed.
	 */
	@Override
	public boolean doPerform() {
		boolean result = true;
		if (isDryRun) {
			// Nothing is deleted in a dry run.
		} else {
			boolean shouldDelete = false;

			File temp = new File(this.file.getPath());

			if (temp.exists()) {
				if (temp.isDirectory()) {
					shouldDelete = shouldDeleteDirectoryTree;
				} else {
					shouldDelete = true;
				}
			}
			if (shouldDelete) {
				if (temp.isDirectory()) {
					// The children are deleted with their own trees.
					for (File file : temp.listFiles()) {
						ApplicationPDB.deleteFiles(file);
					}
				}
				// The directory itself is removed last, because File.delete needs it to be empty.
				result = temp.delete();

				if (!result) {
					NULog.NULogWriter("Delete failed");
					this.addError(new Exception("Delete failed"));
				}
			} else {
				if (temp.exists()) {
					// The file exists but it is a directory and we are
					// configured not to delete directory trees.
					NULog.NULogWriter("Not deleting because target is a directory and shouldDeleteDirectoryTree is not set");
					addExecutionError(401);
				} else {
					// The file does not exist. Skip it.
					NULog.NULogWriter("Skipping because target does not exist");
				}
			}
		}
		return result;
	}

}
