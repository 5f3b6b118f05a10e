/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the general J/XFS constants;
 * the services name none of them.
 */
package com.jxfs.general;

public interface JxfsConst {
}
