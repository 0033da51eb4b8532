/*
 * Holds one issue's metadata. It is built either from a URL, path and title, or from a parsed
 * plist whose root dict supplies the id, title, description, blurb, date, numbers, sort order,
 * download size and date format. The plist constructor also derives the download URL from the
 * manager's constants, so JRManager must be created first. The issue path plus the unique id give
 * the cover and property file names, and COMPARATOR orders issues by sortOrder.
 */
package jReader.issue;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.Real;

public class JRIssue {

	private String issuePath;
	private String issueUrl;

	private PList property;

	private String uniqueid;
	private String title;
	private String description;
	private String blurb;
	/**
	 * Default pattern, kept unless the plist has a dateFormat string.
	 */
	private String dateFormat = "MMMM yyyy";

	private Date date;
	private int issueNumber;
	private int volumeNumber;
	private int sortOrder;

	/**
	 * Value in Kbytes
	 */
	private float downloadSize;

	public JRIssue(String issueUrl, String issuePath, String title) {
		super();
		this.issuePath = issuePath;
		this.issueUrl = issueUrl;
		this.title = title;
		// The id is the URL's hash written as decimal text, so it can begin with a minus sign, and
		// equal URLs give equal ids.
		this.uniqueid = String.valueOf(issueUrl.hashCode());
	}

	public JRIssue(PList property, String issuePath) {
		super();
		this.issuePath = issuePath;
		this.property = property;

		Dict dict = (Dict) property.getRootElement();
		// When the root is missing or has no uniqueid, every field except the path and plist stays
		// at its default and uniqueid stays null, which JRManager uses to drop the issue.
		if (dict != null && dict.getConfiguration("uniqueid") != null) {
			this.uniqueid = dict.getConfiguration("uniqueid").getValue();
			this.title = dict.getConfiguration("title").getValue();
			this.description = dict.getConfigurationWithDefault("description",
					new zalnorix.xml.plist.domain.String()).getValue();
			this.blurb = dict.getConfiguration("blurb").getValue();
			this.date = ((zalnorix.xml.plist.domain.Date) dict
					.getConfigurationObject("date")).getValue();
			zalnorix.xml.plist.domain.Integer configurationIntegerSortOrder = dict
					.getConfigurationInteger("sortOrder");
			zalnorix.xml.plist.domain.Integer configurationIntegerIssueNumber = dict
					.getConfigurationInteger("issue");
			zalnorix.xml.plist.domain.Integer configurationIntegerVolume = dict
					.getConfigurationInteger("volume");
			Real realDownload = ((Real) dict.getConfigurationObject("downloadSize"));
			zalnorix.xml.plist.domain.String configurationObjectDateFormat = dict
					.getConfiguration("dateFormat");

			// These numeric keys are optional: a missing one leaves its field at 0, or
			// downloadSize at 0.0.
			if (configurationIntegerIssueNumber != null) {
				issueNumber = configurationIntegerIssueNumber.getValue();
			}
			if (configurationIntegerVolume != null) {
				volumeNumber = configurationIntegerVolume.getValue();
			}
			if (configurationIntegerSortOrder != null) {
				sortOrder = configurationIntegerSortOrder.getValue();
			}
			if (realDownload != null) {
				downloadSize = realDownload.getValue();
			}
			if (configurationObjectDateFormat != null) {
				dateFormat = configurationObjectDateFormat.getValue();
			}
			// String.replace swaps every "<uid>" in the base URL for the id, so an id of 42 puts
			// 42 in each such place. This needs JRManager.createJRManager to have run, since
			// getInstance returns null before that.
			this.issueUrl = JRManager.getInstance()
					.getConstants().BASE_URL_TO_DOWNLOAD
					.replace("<uid>", getUniqueid());
		}
	}

	public static Comparator<JRIssue> COMPARATOR = new Comparator<JRIssue>() {

		@Override
		public int compare(JRIssue object1, JRIssue object2) {

			// Compares instead of subtracting, so extreme sort orders can't overflow. Equal orders
			// return 0 and keep their prior order under a stable sort such as Collections.sort.
			return (object1.getSortOrder() > object2.getSortOrder() ? 1
					: object1.getSortOrder() < object2.getSortOrder() ? -1 : 0);

		}
	};

	public int getVolumeNumber() {
		return volumeNumber;
	}

	public int getIssueNumber() {
		return issueNumber;
	}

	public String getIssueUrl() {
		return issueUrl;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getUniqueid() {
		return uniqueid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Date getDate() {
		return date;
	}

	public String getIssuePath() {
		return issuePath;
	}

	public void setIssuePath(String issuePath) {
		this.issuePath = issuePath;
	}

	public float getDownloadSize() {
		return downloadSize;
	}

	public String getBlurb() {
		return blurb;
	}

	public void setBlurb(String blurb) {
		this.blurb = blurb;
	}

	public File getCover() {
		return new File(issuePath, uniqueid + ".png");
	}

	public String getPathToProperty() {
		return (issuePath + "/" + uniqueid + ".xml");
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
