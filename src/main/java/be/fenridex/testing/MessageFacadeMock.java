/*
 * Builds an in-memory lookup from configured mock data, so that a test can give the text it sends
 * and get back the paired reply. The constructor reads entries keyed "send.<id>" and
 * "receive.<id>", strips their quotes and joins them on the shared id. getValue then answers from
 * the resulting map of sent text to reply, and throws for any text it does not hold.
 */
package be.fenridex.testing;

import java.util.HashMap;
import java.util.Map;

public class MessageFacadeMock {

  protected static final String PREFIX_SEND = "send.";
  protected static final String PREFIX_RECEIVE = "receive.";

  private Map<String, String> data = new HashMap<>();

  /**
   * Map with key the identity/id of the mock data
   * 
   */
  public MessageFacadeMock(Map<String, String> data) {
    fillDataMap(data);
  }

  private void fillDataMap(Map<String, String> incoming) {
    Map<String, String> sends = new HashMap<>();
    Map<String, String> receives = new HashMap<>();

    for (Map.Entry<String, String> entry : incoming.entrySet()) {
      String value = entry.getValue();
      int pos = value.lastIndexOf('\'');
      if (isSend(entry.getKey())) {
        // The value must start with a quote, and its last quote must be the final or
        // second-to-last character. For "'ping';" the last quote is at 5 in a length of 7, so
        // "ping" is kept.
        if (value.indexOf('\'') == 0 && pos >= value.length() - 2) {
          sends.put(uniqueKey(entry.getKey()), value.substring(1, pos));
        } else {
          throw new MessageFacadeMockException("Invalid mock data must be delimited by quotes. Key="
              + entry.getKey());
        }
      } else if (isReceive(entry.getKey())) {
        if (value.indexOf('\'') == 0 && pos >= value.length() - 2) {
          receives.put(uniqueKey(entry.getKey()), value.substring(1, pos));
        } else {
          throw new MessageFacadeMockException("Invalid mock data must be delimited by quotes. Key="
              + entry.getKey());
        }
      }
    }

    // Only ids with both a send and a receive entry are kept. The send text becomes the key, so
    // two ids with equal send text leave only one reply.
    for (Map.Entry<String, String> entry : sends.entrySet()) {
      String key = entry.getKey();
      String dataKey = entry.getValue();
      String dataValue = receives.get(key);
      if (dataKey != null && dataValue != null) {
        data.put(dataKey, dataValue);
      }
    }

    if (data.isEmpty()) { throw new IllegalStateException("Data may not be empty. Verify the mock configuration file"); }
  }

  /**
   * Create unique key
   * 
   * @param value
   * @return value without its "send." or "receive." prefix. If it has neither prefix then value
   */
  String uniqueKey(String value) {
    String prefix = "";
    if (isSend(value)) {
      prefix = PREFIX_SEND;
    } else if (isReceive(value)) {
      prefix = PREFIX_RECEIVE;
    }
    // For "send.a" this strips five characters and returns "a"; a value with neither prefix comes
    // back unchanged.
    return value.substring(prefix.length());
  }

  boolean isSend(String value) {
    if (value == null) return false;
    return value.startsWith(PREFIX_SEND);
  }

  boolean isReceive(String value) {
    if (value == null) return false;
    return value.startsWith(PREFIX_RECEIVE);
  }

  public String getValue(String key) {
    if (!data.containsKey(key)) { throw new MessageFacadeMockException("No receive value for send key '" + key + "'"); }
    return data.get(key);
  }

}
