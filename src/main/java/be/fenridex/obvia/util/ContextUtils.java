/*
 * Reads and writes JavaBean properties through Spring's BeanWrapperImpl, first normalising each
 * property name with getCorrectPropertyName. getValueAt and setValueAt go through several beans in
 * order and act on the first one that exposes the property. forEach passes each property of one
 * bean to an Action and returns the value that action stored.
 */
package be.fenridex.obvia.util;

import java.beans.PropertyDescriptor;

import org.springframework.beans.BeanWrapperImpl;

/**
 * Bean property helpers built on Spring's BeanWrapper.
 *
 */
public class ContextUtils {
    
    private ContextUtils() {};

    /**
     * Returns the value from the first bean, in argument order, whose property is readable; a null
     * property value and no readable property both give null.
     */
    public static Object getValueAt(String name, Object... beans) {
        name = getCorrectPropertyName(name);
        for (Object bean : beans) {
            BeanWrapperImpl bw = new BeanWrapperImpl(bean);
            if (bw.isReadableProperty(name)) {
                return bw.getPropertyValue(name);
            }
        }
        return null;
    }

    public static boolean isReadableProperty(String name, Object bean) {
        return (new BeanWrapperImpl(bean)).isReadableProperty(getCorrectPropertyName(name));
    }

    public static boolean isWritableProperty(String name, Object bean) {
        return (new BeanWrapperImpl(bean)).isWritableProperty(getCorrectPropertyName(name));
    }

    /**
     * Only the first bean with a writable property is set; if no bean has one, the value is
     * dropped without error.
     */
    public static void setValueAt(String name, Object value, Object... beans) {
        name = getCorrectPropertyName(name);
        for (Object bean : beans) {
            BeanWrapperImpl bw = new BeanWrapperImpl(bean);
            if (bw.isWritableProperty(name)) {
                bw.setPropertyValue(name, value);
                return;
            }
        }
    }

    /**
     * Callback for forEach; subclasses record their result with setReturnValue. forEach does not
     * read the boolean that execute returns.
     */
    public static abstract class Action<T> {
        public T getReturnValue() {
            return this.returnValue;
        }

        private T returnValue;

        public Action() {
            this(null);
        }

        public Action(T initialValue) {
            this.returnValue = initialValue;
        }

        protected void setReturnValue(T returnValue) {
            this.returnValue = returnValue;
        }

        protected abstract boolean execute(String name, Object value);
    }

    /**
     * The descriptors include the class property from getClass, which is readable but not
     * writable, so the action sees it only when onlyWritables is false.
     */
    public static <T> T forEach(Object bean, boolean onlyWritables, Action<T> action) {
        BeanWrapperImpl bw = new BeanWrapperImpl(bean);
        for (PropertyDescriptor pd : bw.getPropertyDescriptors()) {
            String name = pd.getName();
            if ((bw.isReadableProperty(name)) && ((!onlyWritables) || (bw.isWritableProperty(name)))) {

                Object value = bw.getPropertyValue(name);
                action.execute(name, value);
            }
        }
        return action.getReturnValue();
    }

    public static String getCorrectPropertyName(String name) {
        if (name.length() <= 1) {
            return name;
        }
        // If upper-casing leaves the second character unchanged and it is not a digit, the first
        // letter is raised; otherwise it is lowered. So URL stays URL and Name becomes name. Each
        // dotted segment is handled the same way, so Address.City becomes address.city. A null
        // name throws at length().
        if ((name.substring(1, 2).toUpperCase().equals(name.substring(1, 2))) && (!
          Character.isDigit(name.charAt(1)))) {
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        } else {
            name = name.substring(0, 1).toLowerCase() + name.substring(1);
        }
        if (name.indexOf('.') > 0) {
            return name.substring(0, name.indexOf('.')) + "." +
              getCorrectPropertyName(name.substring(name.indexOf('.') + 1));
        }
        return name;
    }
}
