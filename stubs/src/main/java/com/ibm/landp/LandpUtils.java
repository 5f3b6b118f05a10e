/*
 * Stand-in for the LANDP Java API (com.ibm.landp): formats return codes for messages.
 */
package com.ibm.landp;

public class LandpUtils {

	public static String rcAsString(int rc) {
		return Integer.toString(rc);
	}

	public static String rcAsHex(int rc) {
		return String.format("0x%08X", rc);
	}
}
