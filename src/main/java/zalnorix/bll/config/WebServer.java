/*
 * Describes one web service from the plist's webservices section, with its own candidate servers,
 * and tracks which one is selected. Each selection is stored in ApplicationPDB under the key
 * webservice_<service key>_<server key>. The constructor restores those flags, and if none is
 * true, initStartServerstate picks the server named production. setServerActiveState changes the
 * selection both in memory and in preferences, and getActiveServer reads it back.
 */
package zalnorix.bll.config;

import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

import zalnorix.bll.ApplicationPDB;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PListObject;

public class WebServer {

	private String name;
	private String displayName;
	private String description;
	private Vector<Server> serversVector;
	private Context mContext;

	/**
	 * The property dict must contain displayName, description and a servers dict.
	 */
	public WebServer(Context context, String key, Dict property, BuildMode buildModeState){
		mContext = context;
		this.name = key;
		this.displayName = property.getConfiguration("displayName").getValue().toString();
		this.description = property.getConfiguration("description").getValue().toString();
		serversVector  = new Vector<Server>();
		Dict servers = (Dict)property.getConfigurationObject("servers");

		Map<String, PListObject> serversMap = servers.getConfigMap();
		Set<String> keys = serversMap.keySet();
		boolean isActiveServerExist = false;
		for(String serverKey : keys){
			Server server = new Server(serverKey, (Dict)servers.getConfigurationObject(serverKey));
			Boolean isActive = ApplicationPDB.getInstance(context).getSharedPreferencesBooleanByKey("webservice_"+key+"_"+serverKey);
			// The flag only ever turns true here. If several stored flags are true, all of those
			// servers stay active, and getActiveServer returns the first one met in iteration
			// order.
			if (isActive){
				isActiveServerExist = isActive;
			}
			server.setActive(isActive);
			serversVector.add(server);
		}
		//this server has not active server, we should init start server state
		if(!isActiveServerExist){
			initStartServerstate(buildModeState);
		}
	}

	/**
	 * Every active server is first cleared in memory and in preferences before the new one is set.
	 * For example, with servers production and staging, selecting staging writes
	 * webservice_<name>_production false, then webservice_<name>_staging true.
	 */
	public void setServerActiveState(Server server){
		for(Server serverL : serversVector){
			if(serverL.isActive()) {
				ApplicationPDB.getInstance(mContext).setSharedPreferencesBooleanByKey("webservice_" + name + "_" + serverL.getDisplayName(), false);
				serverL.setActive(false);
			}
		}
		server.setActive(true);
		ApplicationPDB.getInstance(mContext).setSharedPreferencesBooleanByKey("webservice_" + name + "_" + server.getDisplayName(), true);
	}

	/**
	 * Both modes behave the same: the server named exactly "production" becomes active and is
	 * stored true. Other servers are cleared only in memory, and their stored flags are not
	 * touched. If no server has that name, getActiveServer returns null.
	 */
	public void initStartServerstate(BuildMode buildModeState){

		for(Server serverL : serversVector){
			switch (buildModeState) {
			case DEBUG:
				if(serverL.getDisplayName().equals("production")){
					serverL.setActive(true);
					ApplicationPDB.getInstance(mContext).setSharedPreferencesBooleanByKey("webservice_"+name+"_"+serverL.getDisplayName(), true);
				}else{
					serverL.setActive(false);
				}
				break;
			case RELEASE:
				if(serverL.getDisplayName().equals("production")){
					serverL.setActive(true);
					ApplicationPDB.getInstance(mContext).setSharedPreferencesBooleanByKey("webservice_"+name+"_"+serverL.getDisplayName(), true);
				}else{
					serverL.setActive(false);
				}
				break;

			default:
				break;
			}

		}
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

	public String getName() {
		return name;
	}

	public Vector<Server> getServersVector(){
		return serversVector;
	}

	public Server getActiveServer(){
		for(Server serverL : serversVector){
			if(serverL.isActive()){
				return serverL;
			}
		}
		return null;
	}

	/**
	 * Inner class, so each instance keeps a reference to its enclosing WebServer. Its dict must
	 * contain url and description entries.
	 */
	public class Server{
		boolean isActive;
		String displayName;
		String url;
		String description;

		public Server(String key, Dict property){
			this.displayName = key;
			this.url = property.getConfiguration("url").getValue().toString();
			this.description = property.getConfiguration("description").getValue().toString();
		}

		/**
		 * @return the displayName
		 */
		public String getDisplayName() {
			return displayName;
		}

		public boolean isActive(){
			return isActive;
		}

		public void setActive(boolean active){
			this.isActive = active;
		}

		public String getUrl() {
			return url;
		}

		public String getDescription() {
			return description;
		}
	}
}
