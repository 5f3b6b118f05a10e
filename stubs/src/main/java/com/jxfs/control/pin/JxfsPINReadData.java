/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: what a PIN entry read gives:
 * its completion, its length and the keys' data.
 */
package com.jxfs.control.pin;

import java.io.Serializable;

public class JxfsPINReadData implements Serializable {

	private final int completion;
	private final int length;
	private final String data;

	/** The keys and the status are not kept: no caller reads them. */
	public JxfsPINReadData(int completion, int length, Serializable keys, String data, int status) {
		this.completion = completion;
		this.length = length;
		this.data = data;
	}

	public String toString() {
		return "JxfsPINReadData(completion " + completion + ", length " + length + ", data '" + data + "')";
	}
}
