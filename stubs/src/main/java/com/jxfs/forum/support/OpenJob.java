/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the job that opens a control;
 * it runs the service's openInternal.
 */
package com.jxfs.forum.support;

import com.jxfs.events.JxfsException;

public class OpenJob extends QueuedJob {

	public static final int OPERATION_ID = 1010;

	public OpenJob(IQueueResponse service, int controlId) {
		super(service, controlId, OPERATION_ID);
	}

	public void execute() throws JxfsException {
		super.execute();
		service.openInternal(this);
	}
}
