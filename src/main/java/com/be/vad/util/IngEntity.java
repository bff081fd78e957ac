package com.be.vad.util;

/**
 * An entity of the TrioNet user administration, typed by its TrioNet user type.
 */
public interface IngEntity {

	String USERTYPE_IIB_INTERMEDIARY = "IIB_INTERMEDIARY";

	String USERTYPE_IIB_USER = "IIB_USER";

	String USERTYPE_IIB_ACCOUNT_MANAGER = "IIB_ACCOUNT_MANAGER";

	String USERTYPE_IBB_PEBA = "IBB_PEBA";

	String getTrioNetType();
}
