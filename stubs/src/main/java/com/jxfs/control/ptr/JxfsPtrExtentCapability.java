/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the extents a printer control
 * can handle.
 */
package com.jxfs.control.ptr;

import com.jxfs.general.JxfsType;

public class JxfsPtrExtentCapability extends JxfsType {

	public JxfsPtrExtentCapability(int value) {
		super(value);
	}
}
