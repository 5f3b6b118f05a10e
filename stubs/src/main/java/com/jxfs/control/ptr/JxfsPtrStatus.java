/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: a printer's status: its media,
 * paper and toner.
 */
package com.jxfs.control.ptr;

import com.jxfs.general.JxfsMediaStatus;
import com.jxfs.general.JxfsThresholdStatus;

import java.io.Serializable;

public class JxfsPtrStatus implements Serializable {

	private final JxfsMediaStatus media;
	private final JxfsThresholdStatus paper;
	private final JxfsThresholdStatus toner;

	public JxfsPtrStatus(JxfsMediaStatus media, JxfsThresholdStatus paper, JxfsThresholdStatus toner) {
		this.media = media;
		this.paper = paper;
		this.toner = toner;
	}

	public String toString() {
		return "JxfsPtrStatus(media " + media + ", paper " + paper + ", toner " + toner + ")";
	}
}
