/*
 * Reads the app's server setup from the bundled files/config.plist asset and keeps it in one
 * lazily created shared instance. The constructor chooses the build mode from the build_mode
 * string resource, parses the plist, builds the catalog servers, reads or seeds the stored server
 * mode in ApplicationPDB preferences, marks the matching server active, and then builds the web
 * services. That order matters: activateServerByMode needs both serverVector and serverModeState
 * set, and each WebServer is given the chosen build mode. changeServerMode only writes
 * preferences, so active flags change after destroy() and a fresh getInstance.
 */
package zalnorix.bll.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import zalnorix.bll.ApplicationPDB;
import zalnorix.medical.views.R;
import zalnorix.xml.plist.PListXMLHandler;
import zalnorix.xml.plist.PListXMLParser;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;

public class ConfigFactory {

	private Vector<Server> serverVector;
	private Vector<WebServer> webServerVector;
	/**
	 * The constructor always replaces this default.
	 */
	private BuildMode buildModeState = BuildMode.DEBUG;//Debug or Release mode
	private static ConfigFactory instance;
	private PListXMLParser parser;
	private Context mContext;
	private String serverModeState;
	private int newsOnDemand;
	private int jReaderMultiIssueLibrary;
	
	public ConfigFactory(Context context){
		mContext = context;
        // Only the exact value "debug" gives DEBUG; any other resource value gives RELEASE.
        if(context.getString(R.string.build_mode).equals("debug")) {
            buildModeState = BuildMode.DEBUG;
        }
        else {
            buildModeState = BuildMode.RELEASE;
        }
		
		parser = new PListXMLParser();
		PList plist = null;
		// If the asset cannot be opened, plist stays null and both init methods skip their work,
		// leaving serverVector and webServerVector unset.
		try {
			plist = getPlistObject(context.getAssets().open("files/config.plist"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		initServersInfo(plist);
		initServerModeState(context);
		activateServerByMode();
		initWebServersInfo(plist);
	}
	
	/**
	 * Later calls return the cached instance and ignore their context until destroy() clears it.
	 */
	public static ConfigFactory getInstance(Context context){
		if(instance == null){
			instance = new ConfigFactory(context);
		}
		
		return instance;
	}
	
	public static void destroy(){
		instance = null;
	}
	
	/**
	 * The shared parser gets a fresh handler on every call. Parse errors are only printed, so
	 * whatever plist the handler holds afterward is returned.
	 */
	public PList getPlistObject(InputStream is) {
        PListXMLHandler handler = new PListXMLHandler();

        parser.setHandler(handler);
        try {
			parser.parse(is);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        return parser.getHandler().getPlist();
    }
	
	public int getNewsOnDemand() {
		return newsOnDemand;
	}
	
	public int getjReaderMultiIssueLibrary() {
		return jReaderMultiIssueLibrary;
	}
	
	/**
	 * Each key of the root "servers" dict becomes one Server whose display name is that key.
	 */
	private void initServersInfo(PList plist){
		if(plist != null){
			serverVector = new Vector<Server>();
			Dict config = ((Dict)plist.getRootElement());
			Dict servers = (Dict)config.getConfigurationObject("servers");
			Map<String, PListObject> serversMap = servers.getConfigMap();
			Set<String> keys = serversMap.keySet();
			for(String key : keys){
				Server server = new Server(key, (Dict)servers.getConfigurationObject(key));
				serverVector.add(server);
			}
			// Both values fall back to 0 when their key is absent from the root dict; when present
			// they are cast to the plist Integer type.
			newsOnDemand  = 0;
			jReaderMultiIssueLibrary = 0;
			PListObject newsOnDemandObject = ((Dict) plist.getRootElement()).getConfigurationObject("NewsOnDemand");
			if(newsOnDemandObject != null){
				newsOnDemand = ((zalnorix.xml.plist.domain.Integer)newsOnDemandObject).getValue();
			}
			PListObject jReaderMultiIssueResultObject = ((Dict) plist.getRootElement()).getConfigurationObject("jReaderMultiIssueLibrary");
			if(jReaderMultiIssueResultObject != null){
				jReaderMultiIssueLibrary = ((zalnorix.xml.plist.domain.Integer)jReaderMultiIssueResultObject).getValue();
			}
		}
	}

	private void initWebServersInfo(PList plist) {
		if(plist != null){
			webServerVector = new Vector<WebServer>();
			Dict config = ((Dict)plist.getRootElement());
			Dict servers = (Dict)config.getConfigurationObject("webservices");
			if(servers != null){
				Map<String, PListObject> serversMap = servers.getConfigMap();
				Set<String> keys = serversMap.keySet();
				for(String key : keys){
					WebServer server = new WebServer(mContext, key, (Dict)servers.getConfigurationObject(key), buildModeState);
					webServerVector.add(server);
				}
			}
		}
	}

	/**
	 * A non-empty saved value wins. Otherwise the value follows the build mode and is stored, so a
	 * first release launch saves "Production" and later launches reuse it.
	 */
	private void initServerModeState(Context context) {
		String serverState = ApplicationPDB.getInstance(context).getSharedPreferencesStringByKey("serverModeState");
		
		if(serverState.length() > 0){
			serverModeState = serverState;
		}else{
			if(buildModeState == BuildMode.DEBUG){
				serverModeState = "Debug";
			}else{
				serverModeState = "Production";
			}
			ApplicationPDB.getInstance(context).setSharedPreferencesStringByKey("serverModeState", serverModeState);
		}
	}
	
	/**
	 * Every server whose display name equals serverModeState, compared case-sensitively, becomes
	 * active and all others inactive. If none matches, no server is active and getCurrentServer
	 * returns null.
	 */
	private void activateServerByMode(){
		for(Server server : serverVector){
			if(server.getDisplayName().equals(serverModeState)){
				server.setActive(true);
			}else{
				server.setActive(false);
			}
		}
	}
	
	public String getCatalogUrl() {
		return getCurrentServer().getCatalogUrl();
	}
	
	public String getUpdaterUrl() {
		return getCurrentServer().getUpdaterUrl();
	}
	
	public Server getCurrentServer(){
		for(Server server : serverVector){
			if(server.isActive()){
				return server;
			}
		}
		
		return null;
	}
	
	/**
	 * All preferences are cleared through cleanSharedPreferences before the new mode is stored;
	 * the in-memory active flags are left as they are.
	 */
	public void changeServerMode(Server server){
		ApplicationPDB.getInstance(mContext).cleanSharedPreferences();
		ApplicationPDB.getInstance(mContext).setSharedPreferencesStringByKey("serverModeState", server.getDisplayName());
	}
	
	public Vector<Server> getServerVector(){
		return serverVector;
	}

	public Vector<WebServer> getWebServerVector(){
		return webServerVector;
	}

	/**
	 * Matches on the service key given by getName, not on its display name; returns null when no
	 * service has that key.
	 */
	public WebServer getWebServerVectorByName(String name) {

		for(WebServer ws : webServerVector){
			if(ws.getName().equals(name))
				return ws;
		}
		return null;
	}

	public Vector<String> getServerNameVector(){
		Vector<String> serverNamevector = new Vector<String>(); 
		for(Server server : serverVector){
			serverNamevector.add(server.getDisplayName());
		}
		
		return serverNamevector;
	}

	/**
	 * Returns the index of the first active server, or 0 when none is active, which is the same
	 * result as when the first entry is active.
	 */
	public int getActivePosition() {
		for(int i = 0; i < serverVector.size(); i++){
			if(serverVector.get(i).isActive){
				return i;
			}
		}
		return 0;
	}
	
	
	public BuildMode getBuildModeState() {
		return buildModeState;
	}
	
}
