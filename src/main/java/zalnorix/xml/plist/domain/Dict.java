/*
 * Map from string keys to plist values, filled by putConfig during parsing and read through typed
 * getters. The getters return null, or a default, instead of throwing when a key is missing or
 * holds another type. getConfigMap returns the live map, so changes made through it show in the
 * dict.
 */
package zalnorix.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plist dict element. Entries keep the order of the document, so iterating getConfigMap()
 * gives the keys as they were written.
 */
public class Dict extends PListObject {

	private Map<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

	/**
	 * Stores a value under its key; a key written twice keeps its first place and the last value.
	 */
	public void putConfig(java.lang.String key, PListObject value) {
		configMap.put(key, value);
	}

	public Map<java.lang.String, PListObject> getConfigMap() {
		return configMap;
	}

	/**
	 * Returns the value stored under key, of any type, or null when the key is absent.
	 */
	public PListObject getConfigurationObject(java.lang.String key) {
		return configMap.get(key);
	}

	/**
	 * Returns the string stored under key, or null when the key is absent or holds another type.
	 */
	public String getConfiguration(java.lang.String key) {
		PListObject value = configMap.get(key);
		// String here is this package's plist String type, not java.lang.String; a plist integer
		// stored under the key gives null.
		return value instanceof String ? (String) value : null;
	}

	/**
	 * Returns the integer stored under key, or null when the key is absent or holds another type.
	 */
	public Integer getConfigurationInteger(java.lang.String key) {
		PListObject value = configMap.get(key);
		return value instanceof Integer ? (Integer) value : null;
	}

	/**
	 * Returns the value stored under key when it has the type of defaultValue, else defaultValue.
	 */
	@SuppressWarnings("unchecked")
	public <E extends PListObject> E getConfigurationWithDefault(java.lang.String key, E defaultValue) {
		PListObject value = configMap.get(key);
		// isInstance is false for null, so a missing key gives defaultValue. defaultValue itself
		// must not be null, since its class is read. A subclass of its class also matches.
		return defaultValue.getClass().isInstance(value) ? (E) value : defaultValue;
	}
}
