/*
 * Supplies two empty public methods that HashSetMapTest looks up by name as map values.
 */
package be.fenridex.obvia.common;

public class HashSetMapTestObject {
	public void methodA() {
	}
	
	public void methodB(){
	}
}
