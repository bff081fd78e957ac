/*
 * Converts between strings and bytes in UTF-8 and Cp1252, using one shared encoder and decoder per
 * charset. A charset coder may not be used by two threads at once, so every method is synchronized
 * on the class. A null input yields null, and a coding failure is logged and also yields null. The
 * exception is decodeCp1252, which returns an empty string in both cases.
 */
package be.fenridex.encoding;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

import org.apache.log4j.Logger;

public class CharsetEncodingConverter {

	private static final Logger LOG = Logger.getLogger(CharsetEncodingConverter.class);

	public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	public static final Charset Cp1252_CHARSET = Charset.forName("Cp1252");

	private static CharsetEncoder encoderUtf8 = UTF8_CHARSET.newEncoder();

	private static CharsetDecoder decoderUtf8 = UTF8_CHARSET.newDecoder();

	private static CharsetEncoder encoderCp1252 = Cp1252_CHARSET.newEncoder();

	private static CharsetDecoder decoderCp1252 = Cp1252_CHARSET.newDecoder();

	public static synchronized String decodeUTF8(final byte[] bytes) {
		String decodedBytesToUtf8 = null;
		if (bytes != null) {
			try {
				// The decoder reports malformed input instead of replacing it, so invalid UTF-8
				// bytes land in the catch block and a null result.
				decodedBytesToUtf8 = decoderUtf8.decode(ByteBuffer.wrap(bytes)).toString();
			} catch (CharacterCodingException e) {
				LOG.error("Error while decoding bytes to UTF8 " + e);
			}
		}
		return decodedBytesToUtf8;
	}

	public static synchronized byte[] encodeUTF8(final String string) {
		byte[] encodedBytes = null;
		if (string != null) {
			try {
				// copy only the encoded bytes, the backing array may be larger
				ByteBuffer buffer = encoderUtf8.encode(CharBuffer.wrap(string));
				// remaining() counts only the bytes the encoder produced; for example, the string
				// "é" gives an array of 2 bytes.
				encodedBytes = new byte[buffer.remaining()];
				buffer.get(encodedBytes);
			} catch (CharacterCodingException e) {
				LOG.error("Error while encoding bytes to UTF8 " + e);
			}
		}
		return encodedBytes;
	}

	public static synchronized String decodeCp1252(final byte[] bytes) {
		String decodedBytesToCp1252 = "";
		if (bytes != null) {
			try {
				decodedBytesToCp1252 = decoderCp1252.decode(ByteBuffer.wrap(bytes)).toString();
			} catch (CharacterCodingException e) {
				LOG.error("Error while decoding bytes to Cp1252 " + e);
			}
		}
		return decodedBytesToCp1252;
	}

	public static synchronized byte[] encodeCp1252(final String string) {
		byte[] encodedBytes = null;
		if (string != null) {
			try {
				// A character with no Cp1252 mapping raises CharacterCodingException, so such text
				// returns null.
				encodedBytes = encoderCp1252.encode(CharBuffer.wrap(string)).array();
			} catch (CharacterCodingException e) {
				LOG.error("Error while encoding bytes to Cp1252 " + e);
			}
		}
		return encodedBytes;
	}

}
