/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the status of the media in a device.
 */
package com.jxfs.general;

public class JxfsMediaStatus extends JxfsType {

	public JxfsMediaStatus(int value) {
		super(value);
	}
}
