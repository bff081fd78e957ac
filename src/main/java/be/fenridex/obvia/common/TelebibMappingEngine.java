package be.fenridex.obvia.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TelebibMappingEngine {
	/**
	 * Stateless shared instance; the private constructor keeps it the only one.
	 */
	public static final TelebibMappingEngine INSTANCE = new TelebibMappingEngine();
	private static final Logger LOGGER = Logger.getLogger(TelebibMappingEngine.class);

	private TelebibMappingEngine() {}


	/**
	 * Maps the fields of the obj with it's superclasses as a hashsetmap of java.lang.reflect.Method objects.
	 * A field can only be mapped if it is annotated with the Telebib annotation.
	 * If no getter returning the field's type is found, the entry is not mapped to the HashSetMap.
	 * @param obj
	 * @return a HashSetMap of java.lang.reflect.Method objects
	 */
	public HashSetMap getGetters(Object obj) {
		HashSetMap map = new HashSetMap();
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// The object's own class comes first, so a subclass field keeps a tag it shares with a
		// superclass, given the first-wins put that HashSetMapTest checks.
		classes = getAllSuperClasses(obj.getClass(), classes);

		for (Class<?> clasz : classes) {
			for (Field field : clasz.getDeclaredFields()) {
				String key = null;
				Telebib telebib = field.getAnnotation(Telebib.class);
				if (telebib != null) {
					// Keys are upper-cased, so map only matches parameter names written in upper
					// case.
					key = telebib.value().toUpperCase();
				}
				if (key != null) {
					StringBuilder methodName = new StringBuilder("get");
					// Bean naming: field "name" gives getter "getName".
					methodName.append(field.getName().substring(0, 1).toUpperCase());
					if (field.getName().length() > 1) {
						methodName.append(field.getName().substring(1));
					}
					try {
						// getMethod finds only public methods, inherited ones included.
						Method method = clasz.getMethod(methodName.toString());
						// A getter returning a subtype or a boxed type does not count.
						if (method.getReturnType().equals(field.getType())) {
							map.put(key, method);
						}
					} catch (SecurityException e) {
						LOGGER.debug(e);
					} catch (NoSuchMethodException e) {
						LOGGER.debug(e);
					}
				}
			}
		}
		return map;
	}

	/**
	 * This method retrieves all the superclasses from a class object, recursively walking up the hierarchy
	 * using the java reflection .getSuperclass() method until java.lang.Object is reached
	 * @param klasse the class object from which the superclasses needs to be looked up
	 * @param superClasses the list the class objects are added to
	 * @return a list of the class and all its superclasses, excluding java.lang.Object
	 */
	private List<Class<?>> getAllSuperClasses(Class<?> klasse, List<Class<?>> superClasses) {
		// Recursion stops at java.lang.Object, which is never added.
		if (!klasse.getCanonicalName().equals("java.lang.Object")) {
			superClasses.add(klasse);
			return getAllSuperClasses(klasse.getSuperclass(), superClasses);
		} else {
			return superClasses;
		}

	}

	/**
	 * splits the parameters(String) and puts the in a hashmap
	 * @param parameters
	 * @return
	 */
	public Map<String, String> parameterSplitter(String parameters) {
		Map<String, String> paramMap = new HashMap<String, String>();
		// The literal text "null" is treated like a missing string.
		if (parameters == null || "".equals(parameters) || "null".equals(parameters)) {
			return paramMap;
		} else {
			String[] parts = parameters.split(";");
			for (String part : parts) {
				if (part != null & !"".equals(part)) {
					// Limit 2 keeps later '=' in the value: "A=x=y" gives A -> "x=y", and "B"
					// gives B -> "". A repeated key keeps its last value.
					String[] keyValue = part.split("=", 2);
					// TODO geen multivalued attributes
					paramMap.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
				}
			}
			return paramMap;
		}
	}

	/**
	 * Maps the fields of the obj with it's superclasses as a hashsetmap of java.lang.reflect.Method objects.
	 * A field can only be mapped if it is annotated with the Telebib annotation.
	 * If it is impossible to find a setter method, the field is skipped.
	 * @param obj
	 * @return a hashset of java.lang.reflect.Method objects
	 */
	HashSetMap getSetters(Object obj) {
		HashSetMap map = new HashSetMap();
		List<Class<?>> classes = new ArrayList<Class<?>>();
		classes = getAllSuperClasses(obj.getClass(), classes);

		for (Class<?> clasz : classes) {
			for (Field field : clasz.getDeclaredFields()) {
				String key = null;
				Telebib telebib = field.getAnnotation(Telebib.class);
				if (telebib != null) {
					key = telebib.value().toUpperCase();
				}
				if (key != null) {
					StringBuilder methodName = new StringBuilder("set");
					methodName.append(field.getName().substring(0, 1).toUpperCase());
					if (field.getName().length() > 1) {
						methodName.append(field.getName().substring(1));
					}
					try {
						// The setter must take exactly the field's type; any failure just leaves
						// the field unmapped.
						Method method = clasz.getMethod(methodName.toString(), field.getType());
						map.put(key, method);

					} catch (Throwable e) {
					}
				}
			}
		}
		return map;
	}

	/**
	 * Lets you set parameters of the bean if the naming of the xml tags is identical with the name of the fields of
	 * the bean
	 * @param obj the bean whose String properties are set
	 * @param parameters the names and values to set in the bean, as key=value pairs separated by ';'
	 */
	public void map(Object obj, String parameters) {
		HashSetMap getters = this.getGetters(obj);
		HashSetMap setters = this.getSetters(obj);

		Map<String, String> parametersMap = parameterSplitter(parameters);

		for (String property : getters.keySet()) {
			if (parametersMap.containsKey(property)) {
				Method getter = getters.get(property);
				Method setter = setters.get(property);
				String value = parametersMap.get(property);
				// Only String properties with both a getter and a setter are written.
				if (getter.getReturnType() == String.class && setter != null) {
					try {
						setter.invoke(obj, value);
					} catch (Throwable t) {
						// Setter failures surface unchecked, so an earlier property may already be
						// set.
						throw new RuntimeException(t);
					}
				}
			}
		}
	}
}
