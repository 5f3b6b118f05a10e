/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the device service's side of
 * its QueueControl: what the queue's jobs and claims call back.
 */
package com.jxfs.forum.support;

import com.jxfs.events.JxfsException;

public interface IQueueResponse {

	void openInternal(IJxfsServiceJob job) throws JxfsException;

	void closeInternal(IJxfsServiceJob job) throws JxfsException;

	void claimInternal(int controlId);

	void releaseInternal(int controlId);
}
