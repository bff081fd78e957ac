/*
 * Unchecked exception that MessageFacadeMock throws for malformed mock data and for sent text with
 * no reply.
 */
package be.fenridex.testing;

public class MessageFacadeMockException extends RuntimeException {

  public MessageFacadeMockException(String message) {
    super(message);
  }

  public MessageFacadeMockException(String message, Throwable cause) {
    super(message, cause);
  }

}
