/*
 * Declares a callback that receives one named field value at a time.
 */
package be.fenridex.data;

public interface DataIterator {

	public void handleField(final String name, final Object value);

}
