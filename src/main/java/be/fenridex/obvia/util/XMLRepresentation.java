/*
 * Serialises a bean into concatenated XML elements, one for each field declared directly on its
 * class whose XML annotation has a non-empty value. Values are read through getters with
 * ContextUtils.getValueAt. Primitive and java.* values become escaped text; any other type is
 * serialised recursively as nested content.
 */
package be.fenridex.obvia.util;

import be.fenridex.obvia.common.XML;

import java.lang.reflect.Field;

/**
 * Builds an XML representation of a bean from its fields annotated
 * with the XML annotation.
 *
 */
public class XMLRepresentation {
    private static String lt="<";
    private static String gt=">";
    private static String closelt="</";
    private static String closegt="/>";

    public synchronized static String getXML(Object bean) {
        StringBuffer result = new StringBuffer();
        if (bean == null) {
            return "";
        }
        Field[] fields=bean.getClass().getDeclaredFields();
        for (Field field:fields) {
            XML xml=field.getAnnotation(XML.class);
            if (xml!=null) {
                String xmlElementName=xml.value();
                if (!"".equals(xmlElementName)) {
                    if (field.getType().isPrimitive() || field.getType().getName().startsWith("java.")) {
                        // String.valueOf turns a missing or null value into the text null, as in
                        // <Name>null</Name>; a value of a<b gives <Name>a&lt;b</Name>.
                        result.append(lt+xmlElementName+gt+new XMLString(String.valueOf(ContextUtils.getValueAt(field.getName(), bean))).unicodifyXml()+closelt+xmlElementName+gt);
                    } else { 
                        result.append(lt+xmlElementName+gt+getXML(ContextUtils.getValueAt(field.getName(), bean))+closelt+xmlElementName+gt);
                    }
                }
            }
        }
        return result.toString();
    }
}
