/*
 * Unit tests for MessageFacadeMock: uniqueKey is expected to strip a "send." or "receive." prefix,
 * isSend and isReceive to detect those prefixes and return false for null. A map holding send.X
 * and receive.X entries is expected to build a lookup from the quoted send value to the quoted
 * receive value, with the quotes removed. A value not wrapped in quotes should make the
 * constructor throw MessageFacadeMockException, as should asking getValue for an absent key.
 */
package be.fenridex.testing;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MessageFacadeMockTest {

  private MessageFacadeMock messageFacadeMock;

  /**
   * Left empty; each test builds its own instance instead.
   */
  @Before
  public void initialize() {
  }

  //=======================================================================
  // KEYS
  @Test
  public void testUniqueKey() {
    messageFacadeMock = createMessageFacade();

    String sendValue = "send.myString";
    String receiveValue = "receive.myString";
    // Both "send.myString" and "receive.myString" reduce to the same key "myString".
    Assert.assertEquals("myString", messageFacadeMock.uniqueKey(sendValue));
    Assert.assertEquals("myString", messageFacadeMock.uniqueKey(receiveValue));
  }

  @Test
  public void testUniqueKeyNotSendNorReceive() {
    messageFacadeMock = createMessageFacade();

    String value = "someOtherValue";
    // A value with neither prefix comes back unchanged.
    Assert.assertEquals("someOtherValue", messageFacadeMock.uniqueKey(value));
  }

  @Test
  public void testEmptyString() {
    messageFacadeMock = createMessageFacade();
    Assert.assertEquals("", messageFacadeMock.uniqueKey(""));
  }

  @Test
  public void testNullString() {
    messageFacadeMock = createMessageFacade();
    Assert.assertFalse(messageFacadeMock.isSend(null));
  }

  @Test
  public void testFalseForIsSend() {
    messageFacadeMock = createMessageFacade();
    Assert.assertFalse(messageFacadeMock.isSend("someOtherValue"));
  }

  @Test
  public void testTrueForIsSend() {
    messageFacadeMock = createMessageFacade();
    Assert.assertTrue(messageFacadeMock.isSend("send.someSendValue"));
  }

  @Test
  public void testFalseWhenNullForIsReceive() {
    messageFacadeMock = createMessageFacade();
    Assert.assertFalse(messageFacadeMock.isReceive(null));
  }

  @Test
  public void testFalseForIsReceive() {
    messageFacadeMock = createMessageFacade();
    Assert.assertFalse(messageFacadeMock.isReceive("someOtherValue"));
  }

  @Test
  public void testTrueForIsReceive() {
    messageFacadeMock = createMessageFacade();
    Assert.assertTrue(messageFacadeMock.isReceive("receive.someSendValue"));
  }

  //=======================================================================
  // MAP
  @Test
  public void testCorrectInputOutputMap() {
    Map<String, String> inputMap = new HashMap<String, String>();
    // The two entries are paired through their shared suffix "myString".
    inputMap.put("send.myString", "'KeyForMap'");
    inputMap.put("receive.myString", "'ValueForMap'");

    messageFacadeMock = new MessageFacadeMock(inputMap);
    // The quotes are dropped from both sides, so "KeyForMap" finds "ValueForMap".
    Assert.assertEquals("ValueForMap", messageFacadeMock.getValue("KeyForMap"));

  }

  @Test(expected = MessageFacadeMockException.class)
  public void testEmptyInputOutputMap() {
    messageFacadeMock = createMessageFacade();
    // The assertion is never reached: the helper's map only holds key1, so getValue is expected to
    // throw first.
    Assert.assertEquals(null, messageFacadeMock.getValue("'KeyForMap'"));
  }

  @Test(expected = MessageFacadeMockException.class)
  public void testWithoutQuote(){
    final Map<String,String> map = new HashMap<String,String>();
    // "key'" has only a closing quote, so construction itself is expected to fail.
    map.put("send.messageFacace", "key'");
    map.put("receive.messageFacace", "value1");
    new MessageFacadeMock(map);
  }

  /**
   * Builds a mock with a single send/receive pair under the suffix "messageFacace", mapping key1
   * to value1.
   */
  private MessageFacadeMock createMessageFacade() {
    final Map<String, String> map = new HashMap<String, String>();
    map.put("send.messageFacace", "'key1'");
    map.put("receive.messageFacace", "'value1'");
    final MessageFacadeMock messageFacadeMock = new MessageFacadeMock(map);
    return messageFacadeMock;
  }

}
