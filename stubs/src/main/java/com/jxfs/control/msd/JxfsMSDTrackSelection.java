/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: a selection of stripe tracks.
 */
package com.jxfs.control.msd;

public interface JxfsMSDTrackSelection {

	boolean isTrack1();

	boolean isTrack2();

	boolean isTrack3();
}
