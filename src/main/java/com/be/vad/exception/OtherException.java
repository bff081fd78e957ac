/*
 * Subtype of DSEException that passes its three string arguments unchanged to the parent
 * constructor.
 */
package com.be.vad.exception;

import com.ibm.dse.base.DSEException;

public class OtherException extends DSEException {
	public OtherException(String arg1, String arg2, String arg3) {
		super(arg1,arg2,arg3);
	}
}
