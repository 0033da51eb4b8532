/*
 * A process-wide registry of components. loadComponents builds it from a resource list of direct
 * components and the subdirectories of the component folder, then adds license plists.
 * addComponent refreshes it: on an empty list it does a full load, otherwise it rechecks
 * direct-component visibility and rescans the folder. loadComponents and addComponent hold the
 * list's monitor, while the query methods iterate without it. The two getPlistObject overloads
 * share one parser, and each call installs a fresh handler.
 */
package zalnorix.bll.lancher;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Properties;

import zalnorix.bll.ApplicationPDB;
import zalnorix.medical.views.R;
import zalnorix.xml.plist.PListXMLHandler;
import zalnorix.xml.plist.PListXMLParser;
import zalnorix.xml.plist.domain.PList;

/**
 * The Class ComponentFactory.
 * 
 */
public class ComponentFactory {

	/** The instance. */
	private static ComponentFactory instance;

	/** The listcomponents. */
	private ArrayList<Component> listComponents;
	
	/** The list componentslicenes. */
	private ArrayList<ComponetLicense> listComponentsLicenes;

	private PListXMLParser parser;

	private boolean loaded;
	
	/**
	 * Instantiates a new component factory. 
	 */
	public ComponentFactory() {
		listComponents = new ArrayList<Component>();
		listComponentsLicenes = new ArrayList<ComponetLicense>();
		loaded = false;
		parser = new PListXMLParser();
	}

	/**
	 * Gets the single instance of ComponentFactory.
	 *
	 * @return single instance of ComponentFactory
	 */
	public static synchronized ComponentFactory getInstance() {
		if (instance == null) {
			instance = new ComponentFactory();
		}
		return instance;
	}
	
	/**
	 * Destroy. 
	 */
	public static void destroy() {
		instance = null;
	}

	/**
	 * Checks if is loaded.
	 *
	 * @return true, if is loaded
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Sets the loaded.
	 *
	 * @param isLoaded the new loaded
	 */
	public void setLoaded(boolean isLoaded) {
		loaded = isLoaded;
	}

	/**
	 * Load components. 
	 */
	public void loadComponents(Context mContext) {
		synchronized (listComponents) {
			// Cleared in place: the list stays the object that this block and addComponent lock on.
			listComponents.clear();

			// Direct components are loaded first so the folder scan can find pre-installed or
			// type-6 entries by UniqueID and replace them.
			loadDirectComponents(mContext);
			loadIndirectComponents(mContext);
			loadComponentsLicenes(mContext);

			// sort components
			Collections.sort(listComponents);
			loaded = true;
		}
	}

	public void addComponent(Context mContext){

		// A null or empty list takes the full load path. Otherwise already-listed indirect
		// components are found by UniqueID and not added twice.
		if(listComponents == null || listComponents.size() == 0){
			loadComponents(mContext);
		}else{
			synchronized(listComponents){
				updateVisibleDirectComponent();
				loadIndirectComponents(mContext);
				Collections.sort(listComponents);
			}
		}

	}


	/**
	 * Load direct components.
	 */
	private void loadDirectComponents(Context mContext) {
		// Each name is resolved by DirectComponentConfig; entries whose UniqueID is null are
		// dropped.
		String[] arrayComponents = mContext.getResources().getStringArray(
				R.array.DirrectComponents);
		for (String component : arrayComponents) {
			Component c = DirectComponentConfig
					.getDirectComponentCurrentType(mContext, component);
			if (c.UniqueID != null)
				listComponents.add(c);
		}
	}

	/**
	 * Update visible direct component.
	 */
	private void updateVisibleDirectComponent() {
		for (Component c : listComponents) {

			if (c instanceof DirectComponent) {
				((DirectComponent) c).updateVisible();
			}

		}
	}

	/**
	 * Load indirect components.
	 */
	private void loadIndirectComponents(Context mContext) {
		File dir = ApplicationPDB.getInstance(mContext)
				.getComponentFilePath();
		if (dir.exists()) {
			for (String path : dir.list()) {
				String projectDir = dir + "/" + path;
				// A null result is skipped, and so is a component without a UniqueID.
				IndirectComponent indirectComponent = IndirectComponentConfig
						.getIndirectComponentCurrentType(mContext, projectDir);
				if (indirectComponent == null)
					continue;

				if (indirectComponent.UniqueID != null) {
					// A match counts only if it is a visible entry. It is swapped for the folder
					// copy only when it is pre-installed or of type 6; any other match keeps the
					// listed entry and drops the new one.
					Component existComponent = IsComponentInstall(indirectComponent.UniqueID);
					if (existComponent != null) {
						// 6: hidden bundle component
						if (existComponent.isPreInstalled
								|| existComponent.componentType == 6) {
							listComponents.remove(existComponent);
							listComponents.add(indirectComponent);
						}
					} else {
						listComponents.add(indirectComponent);
					}

				}

			}
		}
	}

	/**
	 * Load components lisences.
	 */
	private void loadComponentsLicenes(Context mContext) {
		// Only ".plist" files become ComponetLicense entries; other files in the folder are
		// ignored.
		File dir = new File(ApplicationPDB.getInstance(mContext).getComponenLicenses());
		if (dir.exists()) {
			listComponentsLicenes = new ArrayList<ComponetLicense>();
			for (String path : dir.list()) {
				if (path.endsWith(".plist")) {
					String projectDir = dir + "/" + path;

					ComponetLicense lc = new ComponetLicense(mContext, projectDir);
					listComponentsLicenes.add(lc);

				}

			}
		}
	}

	/**
	 * GetComponentsInstalled. Gets the Components installed from componentFactory
	 *
	 * @return componentArrayList
	 */
	public ArrayList<Component> getComponentsInstalled() {
		// Leaves out direct and pre-installed components, then sorts the remainder with
		// Component.compareTo.
		ArrayList<Component> componentArrayList = new ArrayList<Component>();
		for (Component c : listComponents) {
			if (!c.isDirectComponent) {

				if (!c.isPreInstalled) {
					componentArrayList.add(c);
				}
			}
		}
		Collections.sort(componentArrayList);
		return componentArrayList;
	}

	
	/**
	 * Gets the ComponetLicense
	 *
	 * @param conponentID the componentID
	 * @return the componet license
	 */
	public ComponetLicense getComponetLicense(String conponentID) {
		// Returns the first license whose id equals conponentID, or null when none does.
		ComponetLicense componetLicense = null;
		for (ComponetLicense cl : listComponentsLicenes) {
			if (cl.componentUniqueIdentifier.equals(conponentID)) {
				componetLicense = cl;
				break;
			}
		}
		return componetLicense;
	}

	/**
	 * Removes Component.
	 *
	 * @param compUId the unique id of the component
	 */
	public void removeComponent(String compUId) {
		// Only an IndirectComponent is removed: its own removeComponent runs, then it leaves the
		// list. Unknown IDs and direct components are left alone.
		Component componentForRemove = getComponentByUID(compUId);
		if (componentForRemove instanceof IndirectComponent) {
			((IndirectComponent) componentForRemove).removeComponent();
			listComponents.remove(componentForRemove);
		}
	}

	/**
	 * Gets the component by uid. 
	 *
	 * @return the component by uid
	 */
	public Component getComponentByUID(String uId) {
		Component component = null;
		for (Component c : listComponents) {
			// Relies on every listed component having a non-null UniqueID, which both loaders
			// check before adding.
			if (c.UniqueID.equals(uId)) {
				component = c;
				break;
			}
		}
		return component;
	}


	public boolean componentExist(String UniqueID){
		boolean componentExist = false;
		for (Component c : listComponents) {
			if (c.UniqueID.equals(UniqueID)) {

				componentExist = true;
				break;
			}
		}
		return componentExist;
	}

	/**
	 * Unlike getComponentByUID, this skips hidden components, so a hidden match returns null.
	 */
	public Component IsComponentInstall(String targetComponentId) {
		Component component = null;

		for (Component c : listComponents) {
			if (c.isHidden)
				continue;
			if (c.UniqueID.equals(targetComponentId)) {
				component = c;
				break;
			}
		}
		return component;
	}

	/**
	 * Getvisiblecomponent.
	 *
	 * @return the visiblecomponent
	 */
	public ArrayList<Component> getVisibleComponent() {
		// Keeps the order of listComponents, which is sorted after each load.
		ArrayList<Component> visibleComponent = new ArrayList<Component>();
		for (Component c : listComponents) {
			if (!c.isHidden) {
				visibleComponent.add(c);
			}

		}
		return visibleComponent;
	}

	/**
	 * Getsearchablecomponents.
	 *
	 * @return the searchablecomponents
	 */
	public ArrayList<Component> getSearchableComponents() {
		ArrayList<Component> searchableComponents = new ArrayList<Component>();

		if (listComponents != null) {
			for (Component c : listComponents) {
				if (c.flagSearchable && !c.isHidden) {
					searchableComponents.add(c);
				}

			}
		}
		return searchableComponents;
	}

	/**
	 * Returns an empty Properties when the file is missing or cannot be read as XML; errors are
	 * only printed.
	 */
	public Properties loadComponentProperty(String pathToProperty) {
		Properties propertyContentFile = new Properties();
		try {
			File confProperty = new File(pathToProperty);
			if (confProperty.exists()) {
				propertyContentFile.loadFromXML(new FileInputStream(
						pathToProperty));
			}

		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return propertyContentFile;

	}

	/**
	 * Gets the plist object.
	 *
	 * @param xml the xml
	 * @return the plist object
	 */
	public PList getPlistObject(String xml) {
		PListXMLHandler handler = new PListXMLHandler();
		this.parser.setHandler(handler);
		this.parser.parse(xml);
		return this.parser.getHandler()
				.getPlist();
	}

	/**
	 * Gets the plist object.
	 *
	 * @param inputStream the input stream
	 * @return the plist object
	 */
	public PList getPlistObject(InputStream inputStream) {
		// IO and state errors are printed, and the method still returns whatever plist the handler
		// produced.
		PListXMLHandler handler = new PListXMLHandler();
		this.parser.setHandler(handler);
		try {
			this.parser.parse(inputStream);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return this.parser.getHandler()
				.getPlist();
	}

	/**
	 * Orders by display name alone, ignoring letter case.
	 */
	public static Comparator<Component> comparatorbyName = new Comparator<Component>() {
		public int compare(Component lhs, Component rhs) {
			
			return lhs.componentName.toLowerCase().compareTo(rhs.componentName.toLowerCase());
		}
	};

	/**
	 * Ignores letter case, unlike compareTo, which compares sort names case-sensitively.
	 */
	public static Comparator<Component> comparatorbySortName = new Comparator<Component>() {
		public int compare(Component lhs, Component rhs) {
			
			return lhs.sortComponentName.toLowerCase().compareTo(rhs.sortComponentName.toLowerCase());
		}
	};
}
