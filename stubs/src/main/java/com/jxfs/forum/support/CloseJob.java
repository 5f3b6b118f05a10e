/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the job that closes a control;
 * it runs the service's closeInternal.
 */
package com.jxfs.forum.support;

import com.jxfs.events.JxfsException;

public class CloseJob extends QueuedJob {

	public static final int OPERATION_ID = 1011;

	public CloseJob(IQueueResponse service, int controlId) {
		super(service, controlId, OPERATION_ID);
	}

	public void execute() throws JxfsException {
		super.execute();
		service.closeInternal(this);
	}
}
