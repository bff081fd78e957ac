/*
 * Builds, per bean class, a map from each non-empty @Telebib code to the dotted path of the
 * annotated field, found by reflectively walking declared fields, the types of non-primitive
 * fields and superclasses. getEdiToField is synchronized, so the shared static cache is read and
 * filled under one lock and each class is walked once. getFields does the recursive walk and
 * returns every field path, annotated or not, for getEdiToField to filter. Callers receive the
 * cached map instance itself.
 */
package ing.mitrio.common.utilities;

import be.fenridex.obvia.common.Telebib;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiTrio_TelebibCache {

	private static Map<Class<?>, Map<String, String>> TELEBIB_CACHE = new HashMap<Class<?>, Map<String, String>>();
	
	public static synchronized Map<String, String> getEdiToField(Object bean) {

		// The key is the bean's runtime class; a null bean throws NullPointerException here.
		Map<String, String> ediCodeToFieldName = TELEBIB_CACHE.get(bean.getClass());
		
		if (ediCodeToFieldName == null) {
			// walk all fields (nested and inherited included) and map each @Telebib code to its field path
	        ediCodeToFieldName = new HashMap<String, String>();
	        
    		Map<String, Field> fieldsMap = getFields(bean.getClass(), "", new HashSet<Class>());
    		for (Map.Entry<String, Field> mapEntry: fieldsMap.entrySet()) {
    			String fieldName = mapEntry.getKey();
    			Field field = mapEntry.getValue();
					
    		        Telebib telebib = field.getAnnotation(Telebib.class);
    		        if (telebib != null) {
    		            String ediCodeDF = telebib.value();
    		            // Empty codes are skipped; if two fields carry the same code, the one
    		            // reached later in HashMap iteration wins, so which path is kept is not
    		            // fixed.
    		            if (!"".equals(ediCodeDF)) {
                            ediCodeToFieldName.put(ediCodeDF, fieldName);
    		            }
    		        }
    		}
	        TELEBIB_CACHE.put(bean.getClass(), ediCodeToFieldName);
		    
	        return ediCodeToFieldName;
		} else {
	        return ediCodeToFieldName;
		}
	}

	
	// path: the classes walked on the way to clazz, whose fields are not walked again
	protected static Map<String, Field> getFields(Class clazz, String prefix, Set<Class> path) {
	    Map<String, Field> fieldsMap = new HashMap<String, Field>();
	    // The path set stops recursion into a type already on the current chain, so a field of its
	    // own class type does not loop forever.
	    path.add(clazz);

		List<Field> fields =  Arrays.asList(clazz.getDeclaredFields());
		
		Map<String, Field> nestedFieldsMap = new HashMap<String, Field>();
		for (Field field : fields) {
		    fieldsMap.put(prefix+field.getName(), field);
		    // Only primitives are excluded, so fields of types such as String have their own
		    // declared fields walked too.
		    if (!field.getType().isPrimitive() && !path.contains(field.getType())) {
		    	String newPrefix = field.getName();
		    	// Each nested walk gets a copy of the path, so sibling fields of the same type are
		    	// each walked under their own prefix; for a field b of type B with field code, the
		    	// keys are "b" and "b.code".
		    	nestedFieldsMap.putAll(getFields(field.getType(), prefix+newPrefix+".", new HashSet<Class>(path)));
		    }
		}
	    fieldsMap.putAll(nestedFieldsMap);

	    if (clazz.getSuperclass() != null) {
	    	// Superclass fields keep the same prefix, and this putAll runs last, so a superclass
	    	// field with the same name replaces the subclass entry.
	    	fieldsMap.putAll(getFields(clazz.getSuperclass(), prefix, path));
	    }
	    
	    return fieldsMap;
	}

}
