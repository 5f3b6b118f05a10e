/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: how a PIN entry is read: its
 * minimum and maximum length.
 */
package com.jxfs.control.pin;

public class JxfsPINReadMode {

	private final int minLength;
	private final int maxLength;

	public JxfsPINReadMode(int minLength, int maxLength) {
		this.minLength = minLength;
		this.maxLength = maxLength;
	}

	public int getMinLength() {
		return minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String toString() {
		return "JxfsPINReadMode(" + minLength + ".." + maxLength + ")";
	}
}
