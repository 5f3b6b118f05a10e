/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: a printer's forms configuration.
 */
package com.jxfs.control.ptr;

import com.jxfs.general.JxfsType;

public class JxfsPtrFormsConfig extends JxfsType {

	public JxfsPtrFormsConfig() {
		super(0);
	}
}
