/*
 * Holds one catalog server entry from the plist. The dict key becomes its display name, and its
 * description, catalog and update strings are copied out when it is built. ConfigFactory sets the
 * active flag, and getActivePosition reads the public isActive field directly.
 */
package zalnorix.bll.config;

import zalnorix.xml.plist.domain.Dict;

public class Server {
	private String displayName;
	private String description;
	private String catalogUrl;
	public boolean isActive;
	private String updaterUrl;
	/**
	 * @return the updaterUrl
	 */
	public String getUpdaterUrl() {
		return updaterUrl;
	}
	/**
	 * @param updaterUrl the updaterUrl to set
	 */
	public void setUpdaterUrl(String updaterUrl) {
		this.updaterUrl = updaterUrl;
	}
	/**
	 * The dict must contain description, catalog and update entries, since each one is read and
	 * converted with toString().
	 */
	public Server(String key, Dict property){
		this.displayName = key;
		this.description = property.getConfiguration("description").getValue().toString();
		this.catalogUrl = property.getConfiguration("catalog").getValue().toString();
		this.updaterUrl = property.getConfiguration("update").getValue().toString();
	}
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @return the catalogUrl
	 */
	public String getCatalogUrl() {
		return catalogUrl;
	}
	public boolean isActive(){
		return isActive;
	}
	public void setActive(boolean active){
		this.isActive = active;
	}
}
