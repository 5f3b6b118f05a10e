/*
 * Stand-in for the LANDP Java API (com.ibm.landp): a Cprb that cannot be sent,
 * one with no server name or with a function id that is not two characters.
 */
package com.ibm.landp;

public class InvalidCprbException extends LandpException {

	public InvalidCprbException(String message) {
		super(message);
	}
}
