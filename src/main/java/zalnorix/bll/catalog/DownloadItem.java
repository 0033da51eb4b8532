/*
 * Groups download actions by package, so each package's files, licence and signature can be sized
 * and looked up together. addItemByPackageName sorts each action into its package's item, getSize
 * totals their bytes, and contains reports whether an action belongs to the item.
 */
package zalnorix.bll.catalog;

import java.util.ArrayList;

import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.DataObjectActionItem;

/**
 * The downloads of one package: its product files, and its licence and the licence's signature,
 * which are the downloads into the "licenses" location (the signature is the ".sig" file).
 */
public class DownloadItem {

	public String packageName;
	public ArrayList<ActionItem> itemProduct = new ArrayList<ActionItem>();
	public ActionItem itemLicense;
	public ActionItem itemLicenseSignature;

	/**
	 * Adds the download action to the item of its package, creating the item if the list has
	 * none yet.
	 */
	public static void addItemByPackageName(ArrayList<DownloadItem> items, ActionItem action) {
		DownloadItem item = null;
		// The scan runs to the end and keeps the last match, and this method itself never adds a
		// second item for a package.
		for (DownloadItem existing : items) {
			if (existing.packageName.equals(action.packageName))
				item = existing;
		}
		if (item == null) {
			item = new DownloadItem();
			item.packageName = action.packageName;
			items.add(item);
		}
		// Every action passed in must be a DataObjectActionItem, or this cast throws
		// ClassCastException.
		DataObjectActionItem download = (DataObjectActionItem) action;
		if (!"licenses".equals(download.getFile().location)) {
			item.itemProduct.add(action);
		} else if (download.getFile().getPath().endsWith(".sig")) {
			item.itemLicenseSignature = action;
		} else {
			item.itemLicense = action;
		}
	}

	/**
	 * @return the bytes the package's downloads take
	 */
	public int getSize() {
		// Example: a licence of 100 bytes, a signature of 10 and files of 500 and 400 give 1010.
		int size = itemLicense != null ? itemLicense.size : 0;
		if (itemLicenseSignature != null)
			size += itemLicenseSignature.size;
		for (ActionItem action : itemProduct)
			size += action.size;
		return size;
	}

	/**
	 * @return true if the action is one of this item's downloads
	 */
	public boolean contains(ActionItem action) {
		return itemProduct.contains(action) || action == itemLicense || action == itemLicenseSignature;
	}
}
