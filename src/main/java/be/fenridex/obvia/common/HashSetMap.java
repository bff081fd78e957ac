package be.fenridex.obvia.common;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class HashSetMap{
	private static final Logger LOGGER = Logger.getLogger(HashSetMap.class);
	private Map<String,Method> map = new HashMap<String,Method>();
	
	/**
	 * Puts a key-value pair in the map if the key doesn't already exists, otherwise not.
	 * @param key the key of the entry
	 * @param value the value for the entry
	 */
	public void put(String key, Method value){
		if (map.containsKey(key)) {
			LOGGER.debug(String.format("key-value pair already exists in the HashSetMap. key: %s , value: %s", key, value));
		} else {
			map.put(key, value);
		}
	}
	
	/**
	 * Retrieves the java.lang.reflect.Method object from the map based on the key that is provided
	 * @param key the key of the entry
	 * @return the Method object or null if the entry doesn't exist
	 */
	public Method get(String key){
		return map.get(key);
	}
	
	/**
	 * Makes a Set available of the keys in the map
	 * @return the keys of the map as a collection.
	 */
	public Set<String> keySet(){
		return map.keySet();
	}
	
}
