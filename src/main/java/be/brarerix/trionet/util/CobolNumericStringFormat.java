/*
 * Converts between plain decimal strings and fixed-width COBOL-style numeric text, in both
 * directions. formatField splits the input at decSeparator into an integer part and a fraction
 * part. createIntegerPart and createDecimalPart pad or truncate those parts. The method then
 * writes a leading sign, or with sign rule 'i' folds the sign into the last digit through
 * includeSign. unformatField reverses this: excludeSign restores a leading sign, then a
 * DecimalFormat from createFormatter parses the text, and the result is rewritten and padded to
 * decimalPlaces. Every setting lives in instance fields, so the setters must run before either
 * conversion.
 */
package be.brarerix.trionet.util;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import org.apache.log4j.Logger;

/**
 *
 * <p>
 * Formats a numeric cobol String to a java number and the other way around
 * </p>
 * 
 */
public class CobolNumericStringFormat 
{
	/**
	 * Number of fraction digits in the field; with 0, formatField writes no separator and no
	 * fraction part.
	 */
	private int decimalPlaces = 0;
	private int integerPositions = 0;
	/**
	 * Fills the integer part on the left and the fraction part on the right.
	 */
	private char padChar = '0';
	private char decSeparator = ',';
	/**
	 * A space means no grouping; any other character turns on groups of three, both in the parser
	 * and in unformatField's output.
	 */
	private char thousandsSeparator = ' ';
	/**
	 * 'n' or 'N' drops the sign, 'i' or 'I' overpunches it into the last digit, and any other
	 * value writes a leading '+' or '-'.
	 */
	private char signRule = ' ';
	private int size = 0;

	private final static Logger LOGGER = Logger.getLogger(CobolNumericStringFormat.class);

	private String createDecimalPart(String aString)
	{
		String decString;
		int decimalsToAdd;
		decString = aString;
		// With decimalPlaces 2 and padChar '0', "5" becomes "50" and "567" becomes "56".
		decimalsToAdd = decimalPlaces - aString.length();
		if (decimalsToAdd > 0)
			for (int i = 0; i < decimalsToAdd; i++)
				decString = decString + padChar;
		else if (decimalsToAdd == 0)
		{
		}
		else
		{
			// Extra fraction digits are cut off from the right without rounding.
			decString = decString.substring(0, decimalPlaces);
		}
		return decString;
	}

	private DecimalFormat createFormatter()
	{
		DecimalFormat formatter = new DecimalFormat();
		
		// Starts from the default locale's symbols and overrides only the decimal separator.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(decSeparator);
		if (thousandsSeparator != ' ')
		{
			formatter.setGroupingSize(3);
			formatter.setGroupingUsed(true);
		}
		formatter.setDecimalFormatSymbols(symbols);
		formatter.setMinimumIntegerDigits(integerPositions);
		formatter.setMaximumIntegerDigits(integerPositions);
		formatter.setMinimumFractionDigits(decimalPlaces);
		formatter.setMaximumFractionDigits(decimalPlaces);
		// An explicit '+' prefix means positive text must start with '+' to parse, which is why
		// unformatField prepends one.
		formatter.setNegativePrefix("-");
		formatter.setPositivePrefix("+");
		return formatter;
	}

	private String createIntegerPart(String aString)
	{
		String newIntegerPresentation;
		int charsToAdd;
		newIntegerPresentation = "";
		// With integerPositions 5, "42" becomes "00042", while "1234567" gives charsToAdd -2 and
		// keeps the rightmost five digits, "34567".
		charsToAdd = integerPositions - aString.length();
		if (charsToAdd >= 0)
		{
			for (int i = 0; i < charsToAdd; i++)
				newIntegerPresentation = padChar + newIntegerPresentation;
		}
		else
			//Doesn't fit in cobol field
			aString = aString.substring(-charsToAdd, aString.length());
		return newIntegerPresentation + aString;
	}

	// Drops the leading sign and encodes it into the last digit (overpunch)
	private String includeSign(String aString)
	{
		char lastPos;
		// Expects a leading sign and a trailing digit, for example "+00012,50" becomes "00012,5{"
		// and "-00012,53" becomes "00012,5L"; other input is returned unchanged.
		lastPos = aString.charAt(aString.length() - 1);
		if (aString.charAt(0) == '+')
		{
			switch (lastPos)
			{
			case '0':
				aString = aString.substring(1, aString.length() - 1) + '{';
				break;

			case '1':
				aString = aString.substring(1, aString.length() - 1) + 'A';
				break;

			case '2':
				aString = aString.substring(1, aString.length() - 1) + 'B';
				break;

			case '3':
				aString = aString.substring(1, aString.length() - 1) + 'C';
				break;

			case '4':
				aString = aString.substring(1, aString.length() - 1) + 'D';
				break;

			case '5':
				aString = aString.substring(1, aString.length() - 1) + 'E';
				break;

			case '6':
				aString = aString.substring(1, aString.length() - 1) + 'F';
				break;

			case '7':
				aString = aString.substring(1, aString.length() - 1) + 'G';
				break;

			case '8':
				aString = aString.substring(1, aString.length() - 1) + 'H';
				break;

			case '9':
				aString = aString.substring(1, aString.length() - 1) + 'I';
				break;
			}
		}
		else
		if (aString.charAt(0) == '-')
		{
			switch (lastPos)
			{
			case '0':
				aString = aString.substring(1, aString.length() - 1) + '}';
				break;

			case '1':
				aString = aString.substring(1, aString.length() - 1) + 'J';
				break;

			case '2':
				aString = aString.substring(1, aString.length() - 1) + 'K';
				break;

			case '3':
				aString = aString.substring(1, aString.length() - 1) + 'L';
				break;

			case '4':
				aString = aString.substring(1, aString.length() - 1) + 'M';
				break;

			case '5':
				aString = aString.substring(1, aString.length() - 1) + 'N';
				break;

			case '6':
				aString = aString.substring(1, aString.length() - 1) + 'O';
				break;

			case '7':
				aString = aString.substring(1, aString.length() - 1) + 'P';
				break;

			case '8':
				aString = aString.substring(1, aString.length() - 1) + 'Q';
				break;

			case '9':
				aString = aString.substring(1, aString.length() - 1) + 'R';
				break;
			}
		}
		return aString;
	}

	// Decodes an overpunched last digit back into a leading sign
	private String excludeSign(String aString)
	{
		char lastPos;
		// Inverse of includeSign, so "00012,5L" becomes "-00012,53"; an unrecognised last
		// character leaves the string as is, and an empty string makes charAt throw.
		lastPos = aString.charAt(aString.length() - 1);
		switch (lastPos)
		{
		case 'A':
			aString = '+' + aString.substring(0, aString.length() - 1) + '1';
			break;

		case 'B':
			aString = '+' + aString.substring(0, aString.length() - 1) + '2';
			break;

		case 'C':
			aString = '+' + aString.substring(0, aString.length() - 1) + '3';
			break;

		case 'D':
			aString = '+' + aString.substring(0, aString.length() - 1) + '4';
			break;

		case 'E':
			aString = '+' + aString.substring(0, aString.length() - 1) + '5';
			break;

		case 'F':
			aString = '+' + aString.substring(0, aString.length() - 1) + '6';
			break;

		case 'G':
			aString = '+' + aString.substring(0, aString.length() - 1) + '7';
			break;

		case 'H':
			aString = '+' + aString.substring(0, aString.length() - 1) + '8';
			break;

		case 'I':
			aString = '+' + aString.substring(0, aString.length() - 1) + '9';
			break;

		case 'J':
			aString = '-' + aString.substring(0, aString.length() - 1) + '1';
			break;

		case 'K':
			aString = '-' + aString.substring(0, aString.length() - 1) + '2';
			break;

		case 'L':
			aString = '-' + aString.substring(0, aString.length() - 1) + '3';
			break;

		case 'M':
			aString = '-' + aString.substring(0, aString.length() - 1) + '4';
			break;

		case 'N':
			aString = '-' + aString.substring(0, aString.length() - 1) + '5';
			break;

		case 'O':
			aString = '-' + aString.substring(0, aString.length() - 1) + '6';
			break;

		case 'P':
			aString = '-' + aString.substring(0, aString.length() - 1) + '7';
			break;

		case 'Q':
			aString = '-' + aString.substring(0, aString.length() - 1) + '8';
			break;

		case 'R':
			aString = '-' + aString.substring(0, aString.length() - 1) + '9';
			break;

		case '{':
			aString = '+' + aString.substring(0, aString.length() - 1) + '0';
			break;

		case '}':
			aString = '-' + aString.substring(0, aString.length() - 1) + '0';
			break;
		}
		return aString;
	}

	/**
	 *
	 * @param aString String
	 * @return String
	 * @throws DSEInvalidArgumentException
	 */
	public String formatField(String aString)
		throws DSEInvalidArgumentException
	{
		char sign = '-';
		// Null or empty input is formatted as zero.
		if (aString == null || aString.equals(""))
		{
			aString = "0";
		}
		// Any first character other than '-' counts as positive.
		if (aString.charAt(0) != '-')
			sign = '+';
		// Only one leading sign character is stripped.
		String result = (aString.charAt(0) == '-' || aString.charAt(0) == '+') ? aString.substring(1) : aString;
		String[] formattedValue = new String[2];
		try
		{
			// Without a separator, indexOf gives -1 and substring throws, so the catch block
			// treats the whole text as the integer part. Dots are removed from the integer part as
			// grouping marks, so with ',' as separator "1.234,5" yields "1234" and "5".
			formattedValue[0] = result.substring(0, result.indexOf(decSeparator)).replaceAll("\\.",
				"");
			formattedValue[1] = result.substring(result.indexOf(decSeparator) + 1,
				result.length());
		}
		catch (Exception e)
		{
			formattedValue[0] = result;
			formattedValue[1] = "";
		}

		String signedResult = "";

		if (signRule == 'n' || signRule == 'N')
		{
			if (decimalPlaces > 0)
				signedResult = createIntegerPart(formattedValue[0]) + decSeparator +
					createDecimalPart(formattedValue[1]);
			else
				signedResult = createIntegerPart(formattedValue[0]);
		}
		else
		{
			// Example with integerPositions 5, decimalPlaces 2 and a blank sign rule: "-1.234,5"
			// becomes "-01234,50".
			if (decimalPlaces > 0)
				signedResult = sign + createIntegerPart(formattedValue[0]) + decSeparator +
					createDecimalPart(formattedValue[1]);
			else
				signedResult = sign + createIntegerPart(formattedValue[0]);
		}

		// Runs after the sign prefix is added, because includeSign reads the sign from the first
		// character.
		if (signRule == 'i' || signRule == 'I')
			signedResult = includeSign(signedResult);
		return signedResult;
	}

	/**
	 *
	 * @param aString String
	 * @return String
	 * @throws DSEInvalidArgumentException
	 */
	public String unformatField(String aString)
		throws DSEInvalidArgumentException
	{
		DecimalFormat formatter = createFormatter();
		try
		{
			// The overpunched digit must be decoded before parsing, since letters and braces would
			// stop the parse.
			if (signRule == 'i' || signRule == 'I')
				aString = excludeSign(aString);
			else
			if (!aString.startsWith("+") && !aString.startsWith("-"))
				aString = "+" + aString;
            // parse returns a Long or Double whose toString uses '.' as decimal point, so
            // "+00012,50" gives "12.5".
            String result = formatter.parse(aString).toString();
            
            if(thousandsSeparator == ' '){
            	// Example: "12.5" becomes "12,5".
            	result = result.replace('.', ',');
            }else if(!result.equals("0")){
            	// Zero skips regrouping and stays "0".
            	DecimalFormat adf = new DecimalFormat("###,###,###,##0.00");
            	adf.setMaximumFractionDigits(Math.max(2, decimalPlaces));
            	result = adf.format(Double.parseDouble(result));
            }
            // Adds a comma if missing, then appends zeros until the fraction has decimalPlaces
            // digits. With 2 places, "12,5" becomes "12,50" and "12" becomes "12,00".
            if (decimalPlaces > 0){
            	if(result.indexOf(",")<0)
            		result+=",";
            	while((result.length()-result.indexOf(","))<=decimalPlaces)
            		result+="0";
				return result;
            }
            else return result;
		}
		catch (ParseException ex)
		{
			String tempString = aString;
			LOGGER.error("Invalid Argument: " + aString + "can not be parsed to a Number" + ", Process: unformatField" + ", String: " +
				tempString);
			// The exception text ends with at most the first 15 characters of the input plus
			// "...", while the logged text keeps the full input.
			if (aString.length() > 15)
				tempString = aString.substring(0, 15) + "...";
			throw new DSEInvalidArgumentException(DSEException.harmless, aString,
				"Invalid Argument: " + aString + "can not be parsed to a Number" +
				", Process: unformatField" + ", String: " + tempString);
		}
	}

	/**
	 *
	 * @param decimaalplaatsen String
	 */
	public void setDecimalPlaces(String decimaalplaatsen)
	{
		// Parses a decimal integer string; non-numeric text throws NumberFormatException.
		decimalPlaces = (new Integer(decimaalplaatsen)).intValue();
	}

	/**
	 *
	 * @param signRule char
	 */
	public void setSignRule(char signRule)
	{
		this.signRule = signRule;
	}

	/**
	 *
	 * @param ch char
	 */
	public void setDecSeparator(char ch)
	{
		decSeparator = ch;
	}

	/**
	 *
	 * @param aSeparator char
	 */
	public void setThousandsSeparator(char aSeparator)
	{
		thousandsSeparator = aSeparator;
	}

	/**
	 *
	 * @param intPosities String
	 */
	public void setIntegerPositions(String intPosities)
	{
		// Same parsing rule as setDecimalPlaces.
		this.integerPositions = (new Integer(intPosities)).intValue();
	}

	/**
	 *
	 * @param padChar char
	 */
	public void setPadChar(char padChar)
	{
		this.padChar = padChar;
	}

	/**
	 *
	 * @param aSize int
	 */
	public void setSize(int aSize)
	{
		size = aSize;
	}
	
	/**
	 * Prints one grouped DecimalFormat sample to standard output; neither conversion method calls
	 * it.
	 */
	public static void main(String[] args) {
		DecimalFormat adf = new DecimalFormat("###,000,000.00");
		adf.setGroupingSize(3);
		adf.setGroupingUsed(true);
		
		System.out.println(adf.format(12345.6));		
		
	}

}
