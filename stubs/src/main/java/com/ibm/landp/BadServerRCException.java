/*
 * Stand-in for the LANDP Java API (com.ibm.landp): the server answered a request
 * with a non-zero return code.
 */
package com.ibm.landp;

public class BadServerRCException extends LandpException {

	public BadServerRCException(String message) {
		super(message);
	}

	public BadServerRCException(String message, int returnCode) {
		super(message, returnCode);
	}
}
