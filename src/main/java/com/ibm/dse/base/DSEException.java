package com.ibm.dse.base;

public class DSEException extends RuntimeException
{
	private static final java.lang.String COPYRIGHT = 
	"(c) Copyright IBM Corporation 1998. "; 

  private String severity;
  private String throwingClassName;
  private String throwingMethodName;
  private String code;

/**
 * Constructor for a DSEException.
 */
public DSEException(String aSeverity, String aCode, String aMessage)
{
	super(aMessage);
	setSeverity( aSeverity );
	setCode( aCode );	
}
	
/**
 * access utility for throwing class name
 */
public String getClassName()
{
	return throwingClassName;
}

/**
 * access utility for code
 */
public String getCode()
{
	return code;
}

/**
 * access utility for method name
 */
public String getMethodName() 
{
	return throwingMethodName;
}

/**
 * access utility for severity
 */
public String getSeverity()
{
	return severity;
}

/**
 * set class name that threw exception
 */
public void setClassName( String aClassName )
{
	throwingClassName = aClassName;
}

/**
 * set code for others to differentiate
 */        
public void setCode( String aCode )
{
	code = aCode;
}

/**
 * set method that threw exception
 */
public void setMethodName( String aMethodName )
{
	throwingMethodName = aMethodName;
}

/**
 * Sets the severity.
 * @param severity The severity to set
 */
public void setSeverity(String severity)
{
	this.severity = severity;
}

	public static String harmless = "HARMLESS";
	public static String critical = "CRITICAL";
}
