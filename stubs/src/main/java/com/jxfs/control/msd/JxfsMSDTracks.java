/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: a set of tracks 1 to 3 of a
 * magnetic stripe.
 */
package com.jxfs.control.msd;

import java.io.Serializable;

public class JxfsMSDTracks implements JxfsMSDTrackSelection, Serializable {

	private final boolean track1;
	private final boolean track2;
	private final boolean track3;

	public JxfsMSDTracks(boolean track1, boolean track2, boolean track3) {
		this.track1 = track1;
		this.track2 = track2;
		this.track3 = track3;
	}

	public boolean isTrack1() {
		return track1;
	}

	public boolean isTrack2() {
		return track2;
	}

	public boolean isTrack3() {
		return track3;
	}

	public String toString() {
		return "tracks(" + (track1 ? "1" : "") + (track2 ? "2" : "") + (track3 ? "3" : "") + ")";
	}
}
