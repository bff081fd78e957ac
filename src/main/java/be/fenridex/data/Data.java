/*
 * Stores text messages grouped by property name, and walks or deep-copies a bean's properties
 * through Spring's property descriptors. copy() rebuilds the bean through its setters and then
 * duplicates the message lists. clearMessagesRecursive() uses iterate() to reach nested Data
 * properties.
 */
package be.fenridex.data;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.FatalBeanException;

public class Data implements Serializable {

	private static final long serialVersionUID = 123;

	private static final Logger LOGGER = Logger.getLogger(Data.class);

	/**
	 * Shared, stateless handler for clearMessagesRecursive. Only property values that are
	 * themselves Data are cleared, so Data held inside a collection keeps its messages.
	 */
	private static final DataIterator CLEAR_MESSAGES_RECURSIVE_ITERATOR = new DataIterator() {
		public void handleField(final String name, final Object value) {
			if (value instanceof Data) {
				((Data) value).clearMessagesRecursive();
			}
		}
	};

	/**
	 * Keyed by property name, with each list created on first add by getMessagesInternal. A key
	 * can therefore map to an empty list after addMessages with an empty collection.
	 */
	private Map<String, List<String>> messages = new HashMap<String, List<String>>(4);

	public Map getMessages() {
		return Collections.unmodifiableMap(messages);
	}

	public void addMessage(final String property, final String message) {
		LOGGER.info(this + ": " + property + " -> " + message);
		List<String> propertyMessages = getMessagesInternal(property);
		propertyMessages.add(message);
	}

	public void addMessages(final String property, final Collection<String> newMessages) {
		LOGGER.info(this + ": " + property + " -> " + newMessages);
		List<String> propertyMessages = getMessagesInternal(property);
		propertyMessages.addAll(newMessages);
	}

	private void addMessages(final Map<String, List<String>> messages) {
		for (Map.Entry<String, List<String>> entry : messages.entrySet()) {
			this.messages.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
		}
	}

	/**
	 * True as soon as any key exists, even one whose list is empty, so this can be true while
	 * hasMessages(property) is false for every property.
	 */
	public boolean hasMessages() {
		return !messages.isEmpty();
	}

	public boolean hasMessages(final String property) {
		return !getMessages(property).isEmpty();
	}

	public List<String> getMessages(final String property) {
		List<String> propertyMessages = messages.get(property);
		if (propertyMessages == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(propertyMessages);
	}

	private List<String> getMessagesInternal(final String property) {
		List<String> propertyMessages = messages.get(property);
		if (propertyMessages == null) {
			propertyMessages = new ArrayList<String>();
			messages.put(property, propertyMessages);
		}
		return propertyMessages;
	}

	public void clearMessages() {
		messages.clear();
	}

	/**
	 * Returns the removed list, or null when the property had no entry.
	 */
	public List<String> clearMessage(final String property) {
		return messages.remove(property);
	}

	public void clearMessagesRecursive() {
		clearMessages();
		iterate(CLEAR_MESSAGES_RECURSIVE_ITERATOR);
	}

	/**
	 * Needs a no-argument constructor that newInstance can reach. Only properties with both a
	 * getter and a setter are copied, each value passing through the static copy, and any failure
	 * is wrapped in FatalBeanException.
	 */
	public final Data copy() {
		final Data data;
		try {
			data = (Data) getClass().newInstance();
		} catch (Exception e) {
			throw new FatalBeanException("Cannot copy " + this, e);
		}
		final PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(getClass());
		try {
			for (int i = 0; i < pds.length; i++) {
				final PropertyDescriptor pd = pds[i];
				if (pd.getWriteMethod() != null && pd.getReadMethod() != null) {
					final Object value = pd.getReadMethod().invoke(this);
					final Object copy = copy(value);
					pd.getWriteMethod().invoke(data, copy);
				}
			}
		} catch (Exception e) {
			throw new FatalBeanException("could not copy properties from source to target", e);
		}
		// Messages are copied last, and the private addMessages gives the copy a fresh list per
		// property, so later adds on either bean stay separate.
		data.addMessages(messages);
		return data;
	}

	/**
	 * Data is copied through its own copy(), and a List becomes an ArrayList and a Set a HashSet,
	 * with each element copied the same way. For example, a LinkedList of two Data beans yields an
	 * ArrayList of two new beans. Other collections and all other values come back as the same
	 * object.
	 */
	public static Object copy(final Object value) {
		if (value instanceof Data) {
			return ((Data) value).copy();
		} else if (value instanceof Collection) {
			@SuppressWarnings("unchecked")
			Collection<Object> source = (Collection) value;
			Collection<Object> target;
			if (source instanceof List) {
				target = new ArrayList<Object>(source.size());
			} else if (value instanceof Set) {
				target = new HashSet<Object>(source.size());
			} else {
				LOGGER.warn("cannot copy collection " + source + ", returning as is");
				return source;
			}
			for (Iterator<Object> it = source.iterator(); it.hasNext(); ) {
				Object item = it.next();
				target.add(copy(item));
			}
			return target;
		}
		return value;
	}

	/**
	 * Passes every readable property except class to the handler, in the order the descriptors are
	 * returned. Exceptions from a getter or from the handler both surface as FatalBeanException.
	 */
	public void iterate(final DataIterator iterator) {
		final PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(getClass());
		try {
			for (int i = 0; i < pds.length; i++) {
				final PropertyDescriptor pd = pds[i];
				final String name = pd.getName();
				// skip class property
				if (!"class".equals(name)) {
					if (pd.getReadMethod() != null) {
						final Object value = pd.getReadMethod().invoke(this);
						iterator.handleField(name, value);
					}
				}
			}
		} catch (Exception e) {
			throw new FatalBeanException("error while iterating", e);
		}
	}

	@Override
	public final String toString() {
		String clazzName = getClass().getSimpleName();
		return clazzName;
	}

}
