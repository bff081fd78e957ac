/*
 * Checks CobolNumericStringFormat in both directions under the three sign rules, with grouping on
 * unformat and with refusal of non-numbers. It then checks that the running environment defaults
 * to localhost, where a freeze period never applies.
 */
package be.brarerix.trionet.util;

import com.ibm.dse.base.DSEInvalidArgumentException;

import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

/**
 * The running environment, COBOL numeric fields and the freeze period.
 */
public class TrionetUtilTest {

	/**
	 * Five integer positions and two decimals give fields such as 00123,40, with the sign placed
	 * as the given rule says.
	 */
	private CobolNumericStringFormat format(char signRule) {
		CobolNumericStringFormat format = new CobolNumericStringFormat();
		format.setIntegerPositions("5");
		format.setDecimalPlaces("2");
		format.setSignRule(signRule);
		return format;
	}

	@Test
	public void cobolFieldsWithALeadingSign() {
		CobolNumericStringFormat format = format(' ');
		Assert.assertEquals("+00123,40", format.formatField("123,4"));
		Assert.assertEquals("-00123,40", format.formatField("-123,4"));
		Assert.assertEquals("+00007,00", format.formatField("+7"));
		// A null value formats as zero.
		Assert.assertEquals("+00000,00", format.formatField(null));
		Assert.assertEquals("123,40", format.unformatField("+00123,40"));
		Assert.assertEquals("-123,40", format.unformatField("-00123,40"));
		// Unformatting strips leading zeros and a '+' sign, while a '-' stays.
		Assert.assertEquals("7,00", format.unformatField("00007,00"));
	}

	@Test
	public void cobolFieldsWithoutSign() {
		CobolNumericStringFormat format = format('N');
		Assert.assertEquals("00123,40", format.formatField("123,4"));
		// With rule 'N' the sign is dropped, so -123,4 and 123,4 give the same field.
		Assert.assertEquals("00123,40", format.formatField("-123,4"));
	}

	@Test
	public void cobolFieldsWithOverpunchedSign() {
		CobolNumericStringFormat format = format('I');
		// Rule 'I' folds the sign into the last digit: 0 becomes '{' when positive and '}' when
		// negative, a positive 9 gives 'I' and a negative 1 gives 'J'.
		Assert.assertEquals("00123,4{", format.formatField("123,4"));
		Assert.assertEquals("00123,4}", format.formatField("-123,4"));
		Assert.assertEquals("00007,0J", format.formatField("-7,01"));
		Assert.assertEquals("00012,3I", format.formatField("12,39"));
		Assert.assertEquals("-123,40", format.unformatField("00123,4}"));
		Assert.assertEquals("-7,01", format.unformatField("00007,0J"));
		Assert.assertEquals("12,39", format.unformatField("00012,3I"));
	}

	@Test
	public void cobolFieldWithThousandsSeparatorKeepsItsDecimals() {
		Locale locale = Locale.getDefault();
		// The default locale is changed for this test only and restored in finally, so other tests
		// keep theirs.
		Locale.setDefault(new Locale("nl", "BE"));
		try {
			CobolNumericStringFormat format = format(' ');
			format.setDecimalPlaces("3");
			format.setThousandsSeparator('.');
			Assert.assertEquals("1.234,567", format.unformatField("+01234,567"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test(expected = DSEInvalidArgumentException.class)
	public void cobolFieldThatIsNoNumberIsRefused() {
		format(' ').unformatField("abc");
	}

	@Test
	public void withoutEnvironmentPropertyItIsLocalhostAndNeverFrozen() {
		Assert.assertEquals(Environment.LOCALHOST, Environment.getRunningEnvironment());
		System.setProperty("freezeStart", "2000/01/01");
		System.setProperty("freezeEnd", "2999/01/01");
		try {
			FreezeEnabled.start();
			Assert.assertFalse(FreezeEnabled.isFreezePeriode());
		} finally {
			System.clearProperty("freezeStart");
			System.clearProperty("freezeEnd");
		}
	}
}
