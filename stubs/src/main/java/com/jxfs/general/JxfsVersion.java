/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: a version of a
 * device service or its firmware; the services here report none.
 */
package com.jxfs.general;

public class JxfsVersion {
}
