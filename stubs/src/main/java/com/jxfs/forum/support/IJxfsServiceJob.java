/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: an operation that a device
 * service queues at its QueueControl.
 */
package com.jxfs.forum.support;

import com.jxfs.events.JxfsException;

public interface IJxfsServiceJob {

	void execute() throws JxfsException;

	/** True while the job has not started. */
	boolean cancel();

	int getControlId();

	int getOperationID();

	int getIdentificationID();

	void setIdentificationID(int identificationID) throws JxfsException;
}
