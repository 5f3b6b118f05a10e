/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the base of the J/XFS data
 * types; this stand-in's types carry one int value.
 */
package com.jxfs.general;

import java.io.Serializable;

public class JxfsType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int value;

	public JxfsType(int value) {
		this.value = value;
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + value + ")";
	}
}
