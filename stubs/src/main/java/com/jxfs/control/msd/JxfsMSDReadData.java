/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: what a stripe read gives: the
 * data of tracks 1 to 3, the tracks read and each track's result code.
 */
package com.jxfs.control.msd;

import java.io.Serializable;
import java.util.Vector;

public class JxfsMSDReadData implements Serializable {

	private final Vector data;
	private final JxfsMSDTracks tracksRead;
	private final int[] results;

	public JxfsMSDReadData(Vector data, JxfsMSDTracks tracksRead, int track1Result, int track2Result,
			int track3Result) {
		this.data = data;
		this.tracksRead = tracksRead;
		this.results = new int[] {track1Result, track2Result, track3Result};
	}

	public String toString() {
		StringBuilder text = new StringBuilder("read " + tracksRead);
		for (int t = 0; t < 3; t++) {
			byte[] track = (byte[]) data.elementAt(t);
			text.append(", track").append(t + 1).append(' ')
				.append(track == null ? "-" : "'" + new String(track) + "'").append(" (").append(results[t]).append(')');
		}
		return text.toString();
	}
}
