/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the PIN pad constants;
 * the services name none of them.
 */
package com.jxfs.control.pin;

public interface JxfsPINConst {
}
