package com.ibm.dse.base;

public class DSEObjectNotFoundException extends DSEException 
{
	private static final java.lang.String COPYRIGHT = 
	"(c) Copyright IBM Corporation 1998. "; 

/**
 * DSEObjectNotFoundException is the exception thrown by classes when an
 * object or record cannot be found 
 */
public DSEObjectNotFoundException(String aSeverity, String aCode, String aMessage)
{
	super( aSeverity, aCode, aMessage );
}
}
