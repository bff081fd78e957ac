/*
 * Wraps one string and converts it between plain text, XML-escaped text and hexadecimal character
 * references. Escaping and unescaping share the single-pass replace helper, while the reference
 * conversions walk the string by char or by &#x markers. Only unicodify stores its result back
 * into the wrapped string, which changes what toString and later calls see.
 */
package be.fenridex.obvia.util;

/**
 * Helper class to escape a String for XML and to convert between non-ASCII
 * characters and hexadecimal character references like &#x00F6;.
 *
 */
public class XMLString {

    private String aString;

    public XMLString (String param) {
        aString = param;
    }

    /**
     * Scans left to right and tries the patterns in array order at each position. The first match
     * emits its replacement and skips past the pattern; with no match, one character is copied.
     * Output is never rescanned, so unUnicodify turns &amp;lt; into &lt;, not <.
     */
    private static String replace(String aString, String[] van, String[] tot) {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < aString.length();) {
            boolean match = false;
            for (int j = 0; !match && j < van.length; j++) {
                String piece;
                if (i + van[j].length() < aString.length())
                    piece = aString.substring(i, i+van[j].length());
                else
                    piece = aString.substring(i);
                if (piece.equals(van[j]))
                {
                    result.append(tot[j]);
                    match = true;
                    i += van[j].length();
                }
            }
            if (!match) {
                result.append(aString.substring(i,i+1));
                i++;
            }
        }

        return result.toString();
    }

    /**
     * Escapes the XML special characters and replaces all characters from 128 on
     * by hexadecimal character references.
     * @return XML string
     */
    public String unicodify() {
        // Escaping runs first so that the &# references added next keep their ampersand. Because
        // the result is stored, a second call escapes again and turns & into &amp;amp;.
        aString = unicodifyXml();
        aString = changeLettersToUnicode();
        return aString;
    }

    public String unicodifyXml() {
        return replace(aString, new String[] {"&","<",">","\'","\""}, new String[] {"&amp;","&lt;","&gt;","&apos;","&quot;"});
    }

    public String unUnicodify() {
        return replace(aString, new String[] {"&amp;","&lt;","&gt;","&apos;","&quot;"}, new String[] {"&","<",">","\'","\""});
    }

    public String changeLettersToUnicode() {
        return changeLettersToUnicode(aString);
    }

    /**
     * Replace all characters from 128 on by character references like &#x00F6;
     */
    public static String changeLettersToUnicode(String str) {
         char[] chars = str.toCharArray();
         StringBuffer buff = new StringBuffer();
         for (int i = 0; i < chars.length; ++i) {
             int num = chars[i];
             // A char is 16 bits, so fill pads the hex to exactly four digits. A character outside
             // the Basic Multilingual Plane becomes two references, one for each surrogate.
             if (num >= 128) {
                 buff.append("&#x");
                 buff.append(fill(Integer.toHexString(num)).toUpperCase());
                 buff.append(";");
             }
             else {
                 buff.append("" + chars[i]);
             }
         }
         return buff.toString();
    }

    public String changeUnicodeToLetters() {
        return changeUnicodeToLetters(aString);
    }

    public static String changeUnicodeToLetters(String str) {
        int start = 0;
        int index;
        StringBuffer buff = new StringBuffer();
        // Each reference is read as eight characters: &#x, four hex digits and a terminator. A
        // marker with fewer than eight characters left ends the loop, and the tail is copied
        // unchanged. For example, a&#x00F6;b gives aöb.
        while ((index = str.indexOf("&#x", start)) >= 0 && index + 8 <= str.length()) {
            try {
                buff.append(str.substring(start, index));
                buff.append(cUnicodeChar(str.substring(index, index+8)));
            } catch (NumberFormatException ex) {
                buff.append(str.substring(index, index+8));
            }
            start = index + 8; // skip over "&#x", four hex digits and ";"
        }
        buff.append(str.substring(start));
        return buff.toString();
    }

    @Override
    public String toString() {
        return aString;
    }

    private static String fill(String str) {
        for (int i = str.length(); i < 4; i++) {
            str = "0" + str;
        }
        return str;
    }

    private static String cUnicodeChar(String str) throws NumberFormatException {
        str = str.substring(3, 7);
        int i = Integer.valueOf(str, 16).intValue();
        char c = (char) i;
        return c + "";
    }
}
