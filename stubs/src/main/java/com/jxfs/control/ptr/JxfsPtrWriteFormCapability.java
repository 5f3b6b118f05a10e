/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: what a printer control can do
 * with forms.
 */
package com.jxfs.control.ptr;

import com.jxfs.general.JxfsType;

public class JxfsPtrWriteFormCapability extends JxfsType {

	public JxfsPtrWriteFormCapability(int value) {
		super(value);
	}
}
