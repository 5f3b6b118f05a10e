/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the fill status of a supply,
 * such as paper or toner.
 */
package com.jxfs.general;

public class JxfsThresholdStatus extends JxfsType {

	public JxfsThresholdStatus(int value) {
		super(value);
	}
}
