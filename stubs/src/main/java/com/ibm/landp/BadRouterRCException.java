/*
 * Stand-in for the LANDP Java API (com.ibm.landp): the router refused a request,
 * for instance because no server of that name is loaded.
 */
package com.ibm.landp;

public class BadRouterRCException extends LandpException {

	public BadRouterRCException(String message, int returnCode) {
		super(message, returnCode);
	}
}
