/*
 * Checks the Data base class on a small family graph. copy() must copy nested beans, lists and
 * messages, clearMessagesRecursive() must reach nested beans, and iterate() must report the bean
 * properties. JUnit builds a new instance per test, so each test gets its own fixture from the
 * constructor.
 */
package be.fenridex.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Assert;
import org.junit.Test;

/**
 * Data beans copied, iterated and cleared of their messages.
 */
public class DataTest {

	/**
	 * A bean with a nested Data property and a list of Data, so deep copies and recursion have
	 * something to follow.
	 */
	public static class Person extends Data {
		private String name;
		private Person partner;
		private List<Person> children = new ArrayList<Person>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Person getPartner() {
			return partner;
		}

		public void setPartner(Person partner) {
			this.partner = partner;
		}

		public List<Person> getChildren() {
			return children;
		}

		public void setChildren(List<Person> children) {
			this.children = children;
		}
	}

	private Person person(String name) {
		Person person = new Person();
		person.setName(name);
		return person;
	}

	private final Person jan = person("Jan");

	public DataTest() {
		jan.setPartner(person("An"));
		jan.getChildren().add(person("Piet"));
		jan.addMessage("name", "too short");
		jan.getPartner().addMessage("name", "unknown");
	}

	@Test
	public void copyIsDeepAndKeepsTheMessages() {
		Person copy = (Person) jan.copy();
		Assert.assertEquals("Jan", copy.getName());
		Assert.assertNotSame(jan.getPartner(), copy.getPartner());
		Assert.assertEquals("An", copy.getPartner().getName());
		Assert.assertNotSame(jan.getChildren(), copy.getChildren());
		Assert.assertNotSame(jan.getChildren().get(0), copy.getChildren().get(0));
		Assert.assertEquals("Piet", copy.getChildren().get(0).getName());
		Assert.assertEquals(Arrays.asList("too short"), copy.getMessages("name"));
		Assert.assertEquals(Arrays.asList("unknown"), copy.getPartner().getMessages("name"));

		// A message added to the copy leaves the original's untouched, so message lists are
		// copied, not shared.
		copy.addMessage("name", "taken");
		Assert.assertEquals(Arrays.asList("too short"), jan.getMessages("name"));
	}

	@Test
	public void clearMessagesRecursiveClearsNestedBeans() {
		// Only jan is cleared directly, yet the partner's message must go too.
		jan.clearMessagesRecursive();
		Assert.assertFalse(jan.hasMessages());
		Assert.assertFalse(jan.getPartner().hasMessages());
	}

	@Test
	public void iterateVisitsEveryPropertyButClass() {
		final Set<String> names = new TreeSet<String>();
		jan.iterate(new DataIterator() {
			public void handleField(String name, Object value) {
				names.add(name);
			}
		});
		// The messages held by Data count as a property, while getClass is left out.
		Assert.assertEquals(new TreeSet<String>(Arrays.asList("children", "messages", "name", "partner")), names);
	}
}
