/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the set of function keys a PIN
 * pad supports, one flag a key.
 */
package com.jxfs.control.pin;

import java.io.Serializable;
import java.util.Arrays;

public class JxfsPINFKeySet implements Serializable {

	private final boolean[] keys;

	public JxfsPINFKeySet(boolean... keys) {
		this.keys = keys;
	}

	public String toString() {
		return "JxfsPINFKeySet" + Arrays.toString(keys);
	}
}
