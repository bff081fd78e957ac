/*
 * Tests HashSetMap with two reflected no-argument methods from HashSetMapTestObject: distinct keys
 * keep their own methods, a second put on an existing key keeps the first value, and keySet holds
 * every stored key.
 */
package be.fenridex.obvia.common;

import java.lang.reflect.Method;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class HashSetMapTest {
	private HashSetMap map;
	private static final String KEY_A = "key-a";
	private static final String KEY_B = "key-b";
	private static final String METHODNAME_A = "methodA";
	private static final String METHODNAME_B = "methodB";
	private Method methodA;
	private Method methodB;
	
	/**
	 * Runs before each test, so every test starts from an empty map.
	 */
	@Before
	public void init() throws SecurityException, NoSuchMethodException{
		map = new HashSetMap();
		methodA = HashSetMapTestObject.class.getMethod(METHODNAME_A);
		methodB = HashSetMapTestObject.class.getMethod(METHODNAME_B);
	}
	
	@Test
	public void uniqueKeyValuePairsAreAdded(){
		map.put(KEY_A, methodA);
		map.put(KEY_B, methodB);
		
		Assert.assertEquals(methodA, map.get(KEY_A));
		Assert.assertEquals(methodB, map.get(KEY_B));
	}
	
	@Test
	public void duplicatedKeyValuePairCanNotBeAdded(){
		map.put(KEY_A, methodA);
		// The second put is ignored because the key already exists, so get still returns methodA.
		map.put(KEY_A, methodB);
		
		Assert.assertEquals(methodA, map.get(KEY_A));
	}
	
	@Test
	public void keySetValuesAreReturnedAsSet(){
		map.put(KEY_A, methodA);
		map.put(KEY_B, methodB);
		
		Assert.assertTrue(map.keySet().contains(KEY_A));
		Assert.assertTrue(map.keySet().contains(KEY_B));
	}
}
