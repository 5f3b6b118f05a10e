/*
 * Stand-in for the LANDP Java API (com.ibm.landp), which no registry serves:
 * the base of the exceptions the API throws, with the return code that goes with each.
 */
package com.ibm.landp;

public class LandpException extends Exception {

	private final int returnCode;

	public LandpException(String message) {
		this(message, 0);
	}

	public LandpException(String message, int returnCode) {
		super(message);
		this.returnCode = returnCode;
	}

	public int getReturnCode() {
		return returnCode;
	}
}
