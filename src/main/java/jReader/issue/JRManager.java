/*
 * Keeps one process-wide manager that loads issue plists from disk and sorts them, and for one
 * library type groups them by volume and issue number and then by description. createJRManager
 * must run before getInstance returns anything, and before any JRIssue is built from a plist,
 * since that constructor reads the constants through the instance. initContent fills the issue
 * list first and then the cover map, which is built from that list. destroy drops both and
 * finishes the context, which must be an Activity.
 */
package jReader.issue;

import android.app.Activity;
import android.content.Context;

import jReader.bll.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import zalnorix.xml.plist.domain.PList;

public class JRManager {

	private static JRManager instance;

	private ArrayList<JRIssue> issueList;
	private TreeMap<String, TreeMap<String, ArrayList<JRIssue>>> treeMapCover;

	private Context mContext;

	/**
	 * Replaces any earlier instance, and that instance's loaded content is not carried over.
	 */
	public static void createJRManager(Context context, Constants constants) {
		instance = new JRManager(context, constants);
	}

	public static JRManager getInstance() {
		return instance;
	}

	/**
	 * releases the loaded content and finishes the owning activity
	 */
	public static void destroy() {
		if (instance != null) {
			instance.issueList = null;
			instance.treeMapCover = null;
			((Activity) instance.mContext).finish();
			instance = null;
		}
	}

	private Constants constants;

	public Constants getConstants() {
		return constants;
	}

	public JRManager(Context mContext, Constants constants) {
		this.mContext = mContext;
		this.constants = constants;
	}

	public void initContent() {
		issueList = initIssues(mContext);
		// Covers are built only when libType is 3; otherwise treeMapCover stays null and
		// getIssuesList(String) cannot be used.
		if (constants.libType == 3) {
			treeMapCover = initJRCovers();
		}
	}

	private ArrayList<JRIssue> initIssues(Context mContext) {

		ArrayList<JRIssue> result = new ArrayList<JRIssue>();

		File rootFolder = constants.getRootFolder(mContext);
		// The preinstalled folder is read only when the root folder is missing. If the root exists
		// but its documents folder does not, the result is empty.
		if (rootFolder.exists()) {

			/**
			 * check downloaded issues
			 */
			File documentsFolder = constants.getDocumentsFolder(mContext);
			if (documentsFolder.exists()) {
				String[] ss = documentsFolder.list();
				for (String fileName : ss) {
					if (fileName.endsWith(".plist")) {
						File fileProperty = new File(documentsFolder, fileName);
						PList property = Constants
								.loadComponentProperty(fileProperty
										.getAbsolutePath());
						if (property != null) {
							// The issue path is the plist's own folder, so the cover and pdf files
							// for the issue are expected beside it.
							JRIssue jrIssue = new JRIssue(property, fileProperty
									.getParent());
							// As below, issues whose plist has no uniqueid are dropped.
							if (jrIssue.getUniqueid() != null
									&& jrIssue.getUniqueid().length() > 0) {
								result.add(jrIssue);
							}
						}
					}
				}
			}
		} else {
			/**
			 * check issue from preinstall device
			 */
			if (constants.getRootPreInstalledFolder().exists()) {
				File documentsFolderPreinstall = constants
						.getDocumentsFolderPreinstall();

				String[] ss = documentsFolderPreinstall.list();
				for (String fileName : ss) {
					if (fileName.endsWith(".plist")) {
						PList property = Constants
								.loadComponentProperty(new File(
										documentsFolderPreinstall
												.getAbsolutePath(), fileName)
										.getAbsolutePath());
						if (property != null) {

							JRIssue jrIssue = new JRIssue(property,
									documentsFolderPreinstall
											.getAbsolutePath());
							// Issues whose plist has no uniqueid are dropped here, as in the
							// downloaded branch above.
							if (jrIssue.getUniqueid() != null
									&& jrIssue.getUniqueid().length() > 0) {
								result.add(jrIssue);
							}
						}
					}
				}
			}
		}
		// Sorted ascending by sortOrder; issues with equal order keep the directory listing order.
		Collections.sort(result, JRIssue.COMPARATOR);
		return result;
	}

	public TreeMap<String, TreeMap<String, ArrayList<JRIssue>>> initJRCovers() {

		TreeMap<String, TreeMap<String, ArrayList<JRIssue>>> mapCover = new TreeMap<String, TreeMap<String, ArrayList<JRIssue>>>();
		ArrayList<String> coverList = new ArrayList<String>();
		ArrayList<String> issueTitleList = new ArrayList<String>();
		// The first pass collects distinct cover keys and descriptions in first-seen order; for
		// example, volume 2 and issue 5 give the key "2.5".
		for (JRIssue issue : issueList) {

			/*
			 * cover key from the issue's volume and issue number
			 */
			String cover = String.format("%s.%s", issue.getVolumeNumber(),
					issue.getIssueNumber());
			String issueTitle = issue.getDescription();

			if (!coverList.contains(cover)) {
				coverList.add(cover);
			}
			if (!issueTitleList.contains(issueTitle)) {
				issueTitleList.add(issueTitle);
			}

		}

		// The second pass files each issue under map[cover][description], creating the inner maps
		// and lists on first use, and the contains check keeps an issue from being added twice.
		// Because TreeMap sorts keys as text, "10.1" comes before "2.5", while each list keeps the
		// sorted issue order.
		for (String cover : coverList) {
			for (String issueTitle : issueTitleList) {
				for (JRIssue issue : issueList) {
					String currentCover = String.format("%s.%s",
							issue.getVolumeNumber(), issue.getIssueNumber());
					String currentIssueTitle = issue.getDescription();

					if (currentCover.equals(cover)
							&& currentIssueTitle.equals(issueTitle)) {
						TreeMap<String, ArrayList<JRIssue>> mapIssue = new TreeMap<String, ArrayList<JRIssue>>();
						if (mapCover.containsKey(cover)) {
							mapIssue = mapCover.get(cover);
						} else {
							mapCover.put(cover, mapIssue);
						}

						ArrayList<JRIssue> issueListForCover = new ArrayList<JRIssue>();
						if (mapIssue.containsKey(issueTitle)) {
							issueListForCover = mapIssue.get(issueTitle);
						} else {
							mapIssue.put(issueTitle, issueListForCover);
						}

						if (!issueListForCover.contains(issue)) {
							issueListForCover.add(issue);
						}
					}
				}
			}
		}

		return mapCover;
	}

	/**
	 * list of all issues
	 */
	public ArrayList<JRIssue> getIssuesList() {
		return issueList;
	}

	/**
	 * issues of the given cover, grouped by description
	 */
	public TreeMap<String, ArrayList<JRIssue>> getIssuesList(String cover) {
		return treeMapCover.get(cover);
	}

	public TreeMap<String, TreeMap<String, ArrayList<JRIssue>>> getTreeMapCover() {
		return treeMapCover;
	}

	/*
	 * first we try to open png cover, then jpg
	 */
	public File coverFile(String coverName) {
		File file;

		// The folder is chosen by whether the documents folder exists, not by the root folder as
		// in initIssues.
		if (constants.getDocumentsFolder(mContext).exists()) {
			file = new File(constants.getDocumentsFolder(mContext),
					String.format("cover.%s.png", coverName));
			// If neither image exists the jpg path is still returned, so callers must check
			// exists(). A coverName of "2.5" gives "cover.2.5.png" or "cover.2.5.jpg".
			if (!file.exists()) {
				file = new File(constants.getDocumentsFolder(mContext),
						String.format("cover.%s.jpg", coverName));
			}
		} else { // preinstalled book
			file = new File(constants.getDocumentsFolderPreinstall(),
					String.format("cover.%s.png", coverName));
			if (!file.exists()) {
				file = new File(constants.getDocumentsFolderPreinstall(),
						String.format("cover.%s.jpg", coverName));
			}
		}
		return file;
	}

}
