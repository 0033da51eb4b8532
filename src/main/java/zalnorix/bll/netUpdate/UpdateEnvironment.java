/*
 * Holds one lazily created, shared update environment: a temp folder under the product folder,
 * wiped and recreated when the instance is built, that hands out numbered file names. It can also
 * save XML requests and responses into that folder; both save switches start off, so the save
 * methods do nothing until a setter turns them on.
 */
package zalnorix.bll.netUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.requests.BaseRequest;

public class UpdateEnvironment {

	private static UpdateEnvironment updateEnvironment;
	private String tempDir;
	private int tempFileIndex;
	private boolean shouldSaveXMLRequestFiles;
	private boolean shouldKeepTemporaryFiles;
	private boolean shouldSaveXMLResponseFiles;
	/**
	 * Left null by the constructor and set through this public field.
	 */
	public UpdateEnvironmentDelegate delegate;

	public static synchronized UpdateEnvironment getSharedUpdateEnvironment() {
		if (updateEnvironment == null) {
			updateEnvironment = new UpdateEnvironment();
		}
		return updateEnvironment;
	}

	private UpdateEnvironment() {
		// The shared update profile must be set before first use, since its product folder path is
		// read here.
		tempDir = UpdateProfile.getSharedUpdateProfile().getProductFolderPath() + "/tmp";
		File f = new File(tempDir);
		if (f.exists())
			ApplicationPDB.deleteFiles(f);
		f.mkdirs();

		tempFileIndex = 0;
		shouldSaveXMLRequestFiles = false;
		shouldSaveXMLResponseFiles = false;
		shouldKeepTemporaryFiles = false;
	}

	public boolean isShouldKeepTemporaryFiles() {
		return shouldKeepTemporaryFiles;
	}

	public boolean isShouldSaveXMLRequestFiles() {
		return shouldSaveXMLRequestFiles;
	}

	public boolean isShouldSaveXMLResponseFiles() {
		return shouldSaveXMLResponseFiles;
	}

	public void setShouldKeepTemporaryFiles(boolean shouldKeepTemporaryFiles) {
		this.shouldKeepTemporaryFiles = shouldKeepTemporaryFiles;
	}

	public void setShouldSaveXMLRequestFiles(boolean shouldSaveXMLRequestFiles) {
		this.shouldSaveXMLRequestFiles = shouldSaveXMLRequestFiles;
	}

	public void setShouldSaveXMLResponseFiles(boolean shouldSaveXMLResponseFiles) {
		this.shouldSaveXMLResponseFiles = shouldSaveXMLResponseFiles;
	}

	public synchronized String temporaryFileWithExtension(String extension) {
		if (extension == null) {
			extension = "tmp";
		}
		// The index is zero-padded to five digits and grows by one per call, so the first call
		// with null gives tempDir/00000.tmp and the next gives tempDir/00001.tmp. Synchronization
		// keeps the names unique across threads.
		return String.format("%s/%05d.%s", tempDir, tempFileIndex++, extension);
	}

	public void saveXMLRequest(BaseRequest aRequest) {
		if (!shouldSaveXMLRequestFiles)
			return;
		String fileName = temporaryFileWithExtension("xml");
		try {
			if (aRequest.xmlData() == null) {
				// no data in memory, copy the request file instead
				FileInputStream in = new FileInputStream(aRequest.xmlPath());
				FileOutputStream out = new FileOutputStream(fileName);
				byte[] buffer = new byte[4096];
				int c;
				while ((c = in.read(buffer)) != -1) {
					out.write(buffer, 0, c);
				}
				in.close();
				out.close();
			} else {
				FileOutputStream out = new FileOutputStream(fileName);
				out.write(aRequest.xmlData());
				out.close();
			}
		} catch (IOException ioe) {
		}
	}

	public void saveXMLResponse(byte[] data) {
		if (!shouldSaveXMLResponseFiles)
			return;
		if (data == null) {
			System.out.println("Warning: trying to save xml response with nil NSData pointer");
			return;
		}
		// Responses draw from the same counter as requests, so the saved files sort in the order
		// they were saved.
		String fileName = temporaryFileWithExtension("xml");
		System.out.println("Saved XML request to " + fileName);
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			out.write(data);
			out.close();
		} catch (IOException ioe) {
		}
	}
}
