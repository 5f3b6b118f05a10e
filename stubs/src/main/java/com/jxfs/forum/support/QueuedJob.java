/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: what the open and close jobs share.
 */
package com.jxfs.forum.support;

abstract class QueuedJob implements IJxfsServiceJob {

	final IQueueResponse service;
	private final int controlId;
	private final int operationID;
	private int identificationID;
	private boolean started;

	QueuedJob(IQueueResponse service, int controlId, int operationID) {
		this.service = service;
		this.controlId = controlId;
		this.operationID = operationID;
	}

	public void execute() throws com.jxfs.events.JxfsException {
		started = true;
	}

	public boolean cancel() {
		return !started;
	}

	public int getControlId() {
		return controlId;
	}

	public int getOperationID() {
		return operationID;
	}

	public int getIdentificationID() {
		return identificationID;
	}

	public void setIdentificationID(int identificationID) {
		this.identificationID = identificationID;
	}
}
