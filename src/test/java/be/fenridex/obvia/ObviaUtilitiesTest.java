/*
 * Tests assorted helpers: UTF-8 and Cp1252 round trips (also from four threads at once), Telebib
 * parameter mapping and its field-path map, XML escaping and rendering of annotated beans,
 * dotted-path access, message lookup by language code, and the content-type rules of HomepageItem.
 * The nested Address, Person and Contract beans are the fixtures, and their @XML and @Telebib
 * names decide the expected strings and maps.
 */
package be.fenridex.obvia;

import be.fenridex.encoding.CharsetEncodingConverter;
import be.fenridex.obvia.common.HomepageItem;
import be.fenridex.obvia.common.Telebib;
import be.fenridex.obvia.common.TelebibMappingEngine;
import be.fenridex.obvia.common.XML;
import be.fenridex.obvia.db.VadMacros;
import be.fenridex.obvia.util.ContextUtils;
import be.fenridex.obvia.util.XMLRepresentation;
import be.fenridex.obvia.util.XMLString;

import ing.mitrio.common.utilities.MiTrio_TelebibCache;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.context.support.StaticMessageSource;

/**
 * Homepage item invariants, UTF-8 / Cp1252 encoding, Telebib, XML helpers and texts by language.
 */
public class ObviaUtilitiesTest {

	public static class Address {
		@XML("straat")
		@Telebib("STR")
		private String street;

		public String getStreet() {
			return street;
		}

		public void setStreet(String street) {
			this.street = street;
		}
	}

	public static class Person {
		@XML("naam")
		@Telebib("naam")
		private String name;
		@XML("adres")
		private Address address;
		@Telebib("POSTCODE")
		private String zip;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Address getAddress() {
			return address;
		}

		public void setAddress(Address address) {
			this.address = address;
		}

		public String getZip() {
			return zip;
		}

		public void setZip(String zip) {
			this.zip = zip;
		}
	}

	/**
	 * No setters: number defaults to 7 and note to text with XML specials, while address stays
	 * null; previous and signed carry no annotation and appear in neither expected output.
	 */
	public static class Contract {
		@XML("nummer")
		@Telebib("NR")
		private Integer number = 7;
		@XML("notitie")
		private String note = "a < b & c";
		@XML("adres")
		private Address address;
		private Contract previous;
		private Boolean signed;

		public Integer getNumber() {
			return number;
		}

		public String getNote() {
			return note;
		}

		public Address getAddress() {
			return address;
		}
	}

	@Test
	public void charsetRoundTrips() {
		Assert.assertEquals("café €", CharsetEncodingConverter.decodeUTF8(CharsetEncodingConverter.encodeUTF8("café €")));
		Assert.assertEquals("café €", CharsetEncodingConverter.decodeCp1252(CharsetEncodingConverter.encodeCp1252("café €")));
		// This byte pair is expected to decode to null rather than to replacement characters.
		Assert.assertNull(CharsetEncodingConverter.decodeUTF8(new byte[] { (byte) 0xC3, (byte) 0x28 }));
	}

	@Test
	public void charsetConversionFromSeveralThreads() throws Exception {
		final String text = "café € naïve ".concat(new String(new char[200]).replace('\0', 'x'));
		// An assertion failing inside a worker thread would not fail the test by itself, so the
		// first Throwable is kept here, checked after all joins, and also stops the other loops
		// early.
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					try {
						for (int i = 0; i < 20000 && failure.get() == null; i++) {
							Assert.assertEquals(text, CharsetEncodingConverter.decodeUTF8(CharsetEncodingConverter.encodeUTF8(text)));
							Assert.assertEquals(text, CharsetEncodingConverter.decodeCp1252(CharsetEncodingConverter.encodeCp1252(text)));
						}
					} catch (Throwable e) {
						failure.compareAndSet(null, e);
					}
				}
			};
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		Assert.assertNull(failure.get());
	}

	@Test
	public void telebibParametersSetTheAnnotatedFields() {
		Person person = new Person();
		TelebibMappingEngine.INSTANCE.map(person, "NAAM=Jan;POSTCODE=1000;OTHER=x");
		Assert.assertEquals("Jan", person.getName());
		Assert.assertEquals("1000", person.getZip());

		Map<String, String> expected = new HashMap<String, String>();
		expected.put("naam", "name");
		expected.put("POSTCODE", "zip");
		expected.put("STR", "address.street");
		// Keys are the annotation names as written and values are dotted field paths, with nested
		// fields reached through address.
		Assert.assertEquals(expected, MiTrio_TelebibCache.getEdiToField(person));

		expected.clear();
		expected.put("NR", "number");
		expected.put("STR", "address.street");
		Assert.assertEquals(expected, MiTrio_TelebibCache.getEdiToField(new Contract()));
	}

	@Test
	public void xmlHelpers() {
		Assert.assertEquals("caf&#x00E9; &lt;b&gt; &amp; &apos;&quot;", new XMLString("café <b> & '\"").unicodify());
		Assert.assertEquals("a & <b>", new XMLString("a &amp; &lt;b&gt;").unUnicodify());
		Assert.assertEquals("café €", new XMLString("caf&#x00E9; &#x20AC;").changeUnicodeToLetters());

		Person person = new Person();
		person.setName("Jan");
		person.setAddress(new Address());
		person.getAddress().setStreet("Kerkstraat");
		Assert.assertEquals("<naam>Jan</naam><adres><straat>Kerkstraat</straat></adres>", XMLRepresentation.getXML(person));
		// For Contract, 7 is rendered as text, the note is escaped, the null address becomes an
		// empty element, and unannotated fields are left out.
		Assert.assertEquals("<nummer>7</nummer><notitie>a &lt; b &amp; c</notitie><adres></adres>", XMLRepresentation.getXML(new Contract()));

		// The path is expected to resolve against person, the last argument, not against the empty
		// Address passed first; setValueAt below likewise writes into its last argument.
		Assert.assertEquals("Kerkstraat", ContextUtils.getValueAt("address.street", new Address(), person));
		Address other = new Address();
		ContextUtils.setValueAt("street", "Markt", person, other);
		Assert.assertEquals("Markt", other.getStreet());
	}

	@Test
	public void vadMacrosResolveByLanguage() {
		StaticMessageSource messageSource = new StaticMessageSource();
		messageSource.addMessage("label.name", new Locale("fr", "BE"), "Nom");
		messageSource.addMessage("text.coffee", new Locale("fr", "BE"), "caf&#x00E9;");
		messageSource.addMessage("label.name", new Locale("nl", "BE"), "Naam");
		VadMacros macros = new VadMacros(messageSource, "F");
		Assert.assertEquals("Nom", macros.getLabel2Key("F", "label.name"));
		Assert.assertEquals("café", macros.getText2Key("F", "text.coffee"));
		// Code F selects the fr_BE messages, so nl_BE Naam is unused; a key with no message comes
		// back as itself in brackets.
		Assert.assertEquals("[missing]", macros.getLabel2Key("F", "missing"));
		Assert.assertEquals("F", macros.getLanguage());
	}

	private HomepageItem item(String contentType, Date beginDate) {
		HomepageItem item = new HomepageItem();
		item.setContentType(contentType);
		item.setBeginDate(beginDate);
		item.setColumn(1);
		item.setPriority(1);
		item.setLanguage("N");
		return item;
	}

	@Test
	public void homepageItemInvariants() throws Exception {
		item("POLL", null).assertInvariants();
		item("TEXT", new Date()).assertInvariants();
		// POLL is valid only without a begin date and TEXT only with one; these three items break
		// the rules, KIJKER with a date among them.
		for (HomepageItem invalid : new HomepageItem[] { item("TEXT", null), item("POLL", new Date()), item("KIJKER", new Date()) }) {
			try {
				invalid.assertInvariants();
				// Assert.fail throws AssertionError, an Error rather than an Exception, so it
				// escapes the catch below and fails the test if an invalid item passes.
				Assert.fail(invalid.getContentType());
			} catch (Exception e) {
				Assert.assertTrue(e.getMessage().startsWith("; HomepageItem."));
			}
		}
	}
}
