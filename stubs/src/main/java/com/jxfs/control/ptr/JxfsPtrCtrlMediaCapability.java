/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the media actions a printer
 * control can take.
 */
package com.jxfs.control.ptr;

import com.jxfs.general.JxfsType;

public class JxfsPtrCtrlMediaCapability extends JxfsType {

	public JxfsPtrCtrlMediaCapability(int value) {
		super(value);
	}
}
