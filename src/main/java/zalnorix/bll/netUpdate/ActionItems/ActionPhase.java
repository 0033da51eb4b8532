/*
 * Holds the action items of one update phase. SAX callbacks turn each recognised element into an
 * action subclass and push it as the parser delegate. OrderingActions() then reorders the list,
 * and performWithUpdater() runs each item's perform() in turn on the calling thread. The dry-run
 * flag is copied down to every item, and setCancel() marks every item in the current list.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.Parser.BaseXMLParser;
import zalnorix.bll.netUpdate.Parser.XMLParser;
import zalnorix.bll.netUpdate.Updater;

public class ActionPhase implements BaseXMLParser.XMLParserInterface {

	private ArrayList<ActionItem> actions_;
	private ArrayList<DownloadItem> actionsDownload_;
	private boolean isDryRun;
	public String name;
	private ArrayList<ActionItem> actionsOriginal;

	public ActionPhase(String name) {
		this.name = name;
		actions_ = new ArrayList<ActionItem>();
		isDryRun = false; // Default to live run mode.
	}

	/**
	 * Keeps the parsed list as the original, then moves download actions whose path ends in
	 * config.plist to the front. Each one is inserted at index 0, so two such files end up in
	 * reverse order. When any download action should perform, actions_ is rebuilt only from the
	 * grouped download items, with product actions first and then license and license signature.
	 * Other kinds of action then remain only in the original list.
	 */
	public void OrderingActions() {
		actionsOriginal = actions_;
		actionsDownload_ = new ArrayList<DownloadItem>();
		ArrayList<ActionItem> sortedByConfig = new ArrayList<ActionItem>();
		// Make sure config.plist goes first if any.
		for (ActionItem item : actions_) {
			if (item instanceof DownloadAction) {
				if(((DownloadAction) item).file.getPath().endsWith("config.plist")){
					sortedByConfig.add(0, item);
				}else{
					sortedByConfig.add(item);
				}
			}else{
				sortedByConfig.add(item);
			}
		}
		actions_ = sortedByConfig;

		// Grab the download actions
		for (ActionItem item : actions_) {
			if (item instanceof DownloadAction) {
				if (((DownloadAction) item).shouldPerform()) {
					DownloadItem.addItemByPackageName(actionsDownload_, item);
				}
			}
		}
		if (actionsDownload_.size() > 0) {
			actions_ = new ArrayList<ActionItem>();
			// Rebuild the actions grouped by download item.
			for (DownloadItem item : actionsDownload_) {
				if (item.itemProduct != null)
					actions_.addAll(item.itemProduct);
				if (item.itemLicense != null)
					actions_.add(item.itemLicense);
				if (item.itemLicenseSignature != null)
					actions_.add(item.itemLicenseSignature);
			}

		}
	}

	public ArrayList<DownloadItem> getActionsDownload() {
		return actionsDownload_;
	}

	public ArrayList<ActionItem> getActions() {
		return actions_;
	}

	public ArrayList<ActionItem> getOriginalActions() {
		// Before OrderingActions() runs there is no separate original list, so the current list is
		// returned.
		return actionsOriginal != null ? actionsOriginal : actions_;
	}

	public boolean isDryRun() {
		return isDryRun;
	}

	public void setCancel() {
		for (ActionItem item : actions_) {
			item.cancel();
		}
	}

	/**
	 * Items created later by startElement receive the flag at creation, so both call orders keep
	 * the items in step.
	 */
	public void setIsDryRun(boolean isDryRun) {
		this.isDryRun = isDryRun;
		// Propagate to Action items.
		for (ActionItem item : actions_) {
			item.setIsDryRun(isDryRun);
		}
	}

	/**
	 * Items that were cancelled beforehand are skipped. When downloads are present, an
	 * install-finished notification is posted each time an item's uuid differs from the previous
	 * one, before the added-item notification. The first item never triggers it, because the id
	 * starts as that item's own uuid.
	 */
	public synchronized void performWithUpdater(Updater updater) {
		setIsDryRun(updater.isDryRun());

		String actionItemID = "";
		for (ActionItem item : actions_) {

			if (actionItemID.length() == 0)
				actionItemID = item.uuid;

			if (!item.isCancel) {
				NotificationParam param = new NotificationParam();
				param.obj = this;
				param.userInfo = new HashMap<String, Object>();
				param.userInfo.put("actionItem", item);
				if (getActionsDownload().size() > 0) {
					if (!actionItemID.equals(item.uuid)) {
						actionItemID = item.uuid;

						NUNotificationCenter
								.SendNotification(
										Notifications.NUNotificationInstallDownloadItemFinish,
										param);

					}

				}
				NUNotificationCenter
						.SendNotification(
								Notifications.NUNotificationActionPhaseAddedActionItem,
								param);
				item.perform();

			}

		}

	}

	// XMLParserInterface methods
	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(XMLParser parser, String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		DataObjectActionItem action = null;
		// Each element name requires the attributes listed for it. Unknown names are ignored and
		// leave the current delegate in place.
		if (localName.equals("enumerate-databases")) {
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("uuid");
			parser.testAttribute(attributes, localName, keys);
			action = new EnumerateDatabaseAction(attributes);
		} else if (localName.equals("upload")) {
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("uuid");
			keys.add("changed");
			keys.add("size");
			parser.testAttribute(attributes, localName, keys);
			action = new UploadAction(attributes);
		} else if (localName.equals("download")) {
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("uuid");
			parser.testAttribute(attributes, localName, keys);
			action = new DownloadAction(attributes);
		} else if (localName.equals("delete")) {
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("uuid");
			parser.testAttribute(attributes, localName, keys);
			action = new DeleteAction(attributes);
		} else if (localName.equals("perform-rpc")) {
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("uuid");
			parser.testAttribute(attributes, localName, keys);
			action = new PerformRPCAction(attributes);
		}
		// The new action takes the phase's current dry-run flag and stays the delegate until its
		// closing tag pops it.
		if (action != null) {
			action.setIsDryRun(isDryRun);
			actions_.add(action);
			parser.PushDelegate(action);
		}

	}

	@Override
	public void endElement(XMLParser parser, String uri, String localName,
			String qName) throws SAXException {
		if (localName.equals("phase")) {
			parser.PopDelegate();
		}
	}

	@Override
	public void characters(XMLParser parser, char[] ch, int start, int length)
			throws SAXException {

	}

}
