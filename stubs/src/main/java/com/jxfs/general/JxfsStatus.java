/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the state of a device as a
 * device service keeps it.
 */
package com.jxfs.general;

import java.io.Serializable;

public class JxfsStatus implements Serializable {

	private boolean open;
	private boolean claimed;
	private boolean claimPending;
	private boolean busy;

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setClaimed(boolean claimed) {
		this.claimed = claimed;
		claimPending = false;
	}

	public void setClaimPending(boolean claimPending) {
		this.claimPending = claimPending;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public String toString() {
		return "JxfsStatus(open " + open + ", claimed " + claimed + ", claimPending " + claimPending
			+ ", busy " + busy + ")";
	}
}
