/*
 * Holds one component's type, id, title, install path and download URL, and resolves its folders
 * either under the application's component file path or under a preinstalled path.
 * initjReaderComponentInformation reads library.plist to fill the title, type and URL fields. The
 * other methods load a plist file, copy a stream into a file and delete a directory tree.
 */
package jReader.bll;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.plist.util.Stringer;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;

public class Constants {

	public int libType;
	public String uniqID;
	public String libTitle;
	public String componentPath;
	
	public String BASE_URL_TO_DOWNLOAD = "http://download.example/jreader/<uid>/document.pdf";

	/**
	 * Builds the folder from the application's component file path and uniqID plus ".component";
	 * for example, uniqID "abc" gives the child "abc.component".
	 */
	public final File getRootFolder(Context mContext) {
		return new File(ApplicationPDB.getInstance(mContext).getComponentFilePath(), uniqID+".component");
	}
	
	public final File getDocumentsFolder(Context mContext) {
		return new File(getRootFolder(mContext),"documents");
	}
	
	public final  File getRootPreInstalledFolder() {
		return new File(componentPath);
	}

	public final  File getDocumentsFolderPreinstall() {
		return new File(getRootPreInstalledFolder(),"documents");
	}
	
	/**
	 * The library.plist in the downloaded root folder wins over the one in the preinstalled
	 * folder. If the file or any key is missing, the matching field keeps its current value.
	 */
	public void initjReaderComponentInformation(Context mContext) {
		String libPath = "";
		if (getRootFolder(mContext).exists()) {
			libPath = getRootFolder(mContext).getAbsolutePath() + "/library.plist";
		} else {
			libPath = getRootPreInstalledFolder().getAbsolutePath() + "/library.plist";
		}
		if (new File(libPath).exists()) {
			PList propertyPlist = null;
			try {
				// If the file cannot be opened, the stack trace is printed and propertyPlist stays
				// null, so nothing below runs.
				propertyPlist = ComponentFactory.getInstance().getPlistObject(new FileInputStream(libPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (propertyPlist != null) {
				Dict component = (Dict) propertyPlist.getRootElement();
			
				PListObject valueS = component.getConfiguration("title");
				PListObject valueI = component.getConfigurationInteger("libraryType");
				if (valueS != null) {
					libTitle = ((zalnorix.xml.plist.domain.String)valueS).getValue();
				}
				if (valueI != null) {
					libType = ((zalnorix.xml.plist.domain.Integer)valueI).getValue();
				}
				// downloadBaseURL, when present, replaces the default URL. "<uid>/document.pdf" is
				// appended directly, so the plist value needs its own trailing separator.
				PListObject valueU = component.getConfiguration("downloadBaseURL");
				if (valueU != null) {
					BASE_URL_TO_DOWNLOAD = ((zalnorix.xml.plist.domain.String)valueU).getValue() + "<uid>/document.pdf";
				}
			}
		}
	}
	
	public static PList loadComponentProperty(String pathToProperty) {
		PList propertyPlist = null;
		try {
			Stringer stringer = Stringer.convert(new FileInputStream(pathToProperty), "UTF-8");
			String xml = stringer.getBuilder().toString();
			Log.i("XML", "" + xml);
			// Locates the value of the encoding attribute. For example, encoding="ISO-8859-1"
			// gives encodingStr ISO-8859-1. "UTF-8", "utf8" and "Utf-8" all count as UTF-8 once
			// hyphens are dropped and case is lowered.
			int i = xml.indexOf(" encoding=\"");
			i += " encoding=\"".length();
			Log.i("i1", "" + i);
			// Without the attribute indexOf gives -1, and i stays below the attribute's length.
			if (i >= " encoding=\"".length()) {
				String subStr = xml.substring(i);
				int i2 = subStr.indexOf("\"");
				if (i2 > 0) {
					String encodingStr = xml.substring(i, i + i2);
					if (!encodingStr.replace("-", "").toLowerCase().equals("utf8")) {
						stringer = Stringer.convert(new FileInputStream(pathToProperty), encodingStr);
						xml = stringer.getBuilder().toString();
					}
				}
			}
		
			// The returned plist is parsed straight from the file. Any exception along the way
			// leaves the result null.
			propertyPlist = ComponentFactory.getInstance().getPlistObject(new FileInputStream(new File(pathToProperty)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return propertyPlist;
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns zero or less. Once inputFile is
	 * non-null, outputFile is closed in the finally block even after an IOException.
	 */
	public void saveFile(InputStream inputFile, FileOutputStream outputFile) {
		if (inputFile == null) {
			return;
		}
			byte[] bytes = new byte[1024];
			int i;
			try {
				while ((i = inputFile.read(bytes)) > 0) {
					outputFile.write(bytes, 0, i);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					outputFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
	}
	
	/**
	 * Deletes depth-first, because File.delete fails on a directory that still has children. A
	 * plain file passed in is simply deleted at the end.
	 */
	public void deleteFiles(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			
			for (String path: children) {
				Log.i("filePath " , path);
				File fileChild = new File(dir.getAbsolutePath() + "/" + path);
				if (fileChild.isDirectory()) {
					deleteFiles(fileChild);
				}
				fileChild.delete();
			}
		}
		dir.delete();
	}
}
