package com.ibm.dse.base;

public class DSEInvalidArgumentException extends DSEException
{
	private static final java.lang.String COPYRIGHT = 
	"(c) Copyright IBM Corporation 1998. "; 

/**
 * DSEInvalidArgumentException is the exception thrown by classes when invalid 
 * arguments are passed into their methods.
 */
public DSEInvalidArgumentException (String aSeverity, String aCode, String aMessage)
{
	super( aSeverity, aCode, aMessage );
}
}
