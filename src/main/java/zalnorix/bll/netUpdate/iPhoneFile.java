/*
 * Finds where a file named by an update action belongs on the device and installs a download
 * there, either as a plain copy or by unpacking a zip into a fresh folder. getPath builds the
 * target from the location keyword. install opens the download, picks the style from installStyle
 * and streams the data through copy, which writes one output file and then posts an
 * install-progress notification with the bytes written so far. Set installStyle, and zipSize for a
 * zip, before calling install, since install reads both.
 */
package zalnorix.bll.netUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;

/**
 * A file on the device named by an action: a location keyword and a name. The keyword
 * "components" is the components folder on the card, "licenses" the licence folder in the
 * application's files; any other location is a folder under the product folder.
 */
public class iPhoneFile {

	public enum tagFileInstallStyle {
		FileInstallStyleCopy, // the download is the file itself
		FileInstallStyleZip // the download is a zip unpacked into the path
	}

	/**
	 * Defaults to a plain copy; set it to FileInstallStyleZip before install to unpack the
	 * download instead.
	 */
	public tagFileInstallStyle installStyle = tagFileInstallStyle.FileInstallStyleCopy;
	/** total size of the unzipped entries, for the install progress */
	public int zipSize;
	public String location;
	private String name;

	public iPhoneFile(String location, String name) {
		this.location = location;
		this.name = name;
	}

	/**
	 * @return full path of the file, or of the folder a zip is unpacked into
	 */
	public String getPath() {
		String folder;
		if ("components".equals(location)) {
			folder = ApplicationPDB.getInstance().getComponentFilePath().getAbsolutePath();
		} else if ("licenses".equals(location)) {
			folder = ApplicationPDB.getInstance().getComponenLicenses();
		} else {
			// No separator is inserted between the product folder path and location; the two are
			// joined exactly as they stand.
			folder = UpdateProfile.getSharedUpdateProfile().getProductFolderPath() + location;
		}
		return folder + "/" + name;
	}

	/**
	 * Installs a downloaded file: copies it to the path, or for a zip replaces the folder at the
	 * path with the zip's entries. Install progress is sent for item.
	 * @return true when every byte was written
	 */
	public boolean install(String downloadedFile, ActionItem item) {
		File target = new File(getPath());
		NotificationParam param = new NotificationParam();
		param.obj = item;
		param.userInfo = new HashMap<String, Object>();
		// Running byte count across all zip entries, passed through copy so each notification
		// reports the total so far; for example, entries of 100 and 50 bytes report 100 and then
		// 150.
		int processed = 0;
		try {
			InputStream in = new FileInputStream(downloadedFile);
			try {
				if (installStyle == tagFileInstallStyle.FileInstallStyleZip) {
					param.userInfo.put("size", zipSize);
					// The whole target folder is removed first, so files from an earlier install
					// that the zip no longer holds are gone afterwards.
					ApplicationPDB.deleteFiles(target);
					ZipInputStream zip = new ZipInputStream(in);
					ZipEntry entry;
					while ((entry = zip.getNextEntry()) != null) {
						File out = new File(target, entry.getName());
						if (entry.isDirectory()) {
							out.mkdirs();
						} else {
							processed = copy(zip, out, param, processed);
						}
					}
				} else {
					param.userInfo.put("size", (int) new File(downloadedFile).length());
					copy(in, target, param, processed);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Copies the rest of in to out and returns processed plus the bytes copied. It never closes
	 * in, so a ZipInputStream can move on to its next entry. One notification is sent per file,
	 * after the file is closed, not one per buffer.
	 */
	private static int copy(InputStream in, File out, NotificationParam param, int processed)
			throws IOException {
		// Missing parent folders are created, so zip entries in subfolders can be written even
		// when the zip lists no directory entry for them.
		out.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				os.write(buffer, 0, read);
				processed += read;
			}
		} finally {
			os.close();
		}
		param.userInfo.put("process", processed);
		NUNotificationCenter.SendNotification(Notifications.NUNotificationDownloadItemProcessInstall, param);
		return processed;
	}
}
