/*
 * Stand-in for the LANDP Java API (com.ibm.landp): thrown when the LANDP router
 * cannot be reached or the connection to it fails.
 */
package com.ibm.landp;

public class LandpCommunicationException extends LandpException {

	public LandpCommunicationException(String message) {
		super(message);
	}
}
