/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the receiver of a control's
 * events, which the control registers with a device service.
 */
package com.jxfs.events;

public interface IJxfsEventNotification {

	void fireOperationCompleteEvent(OperationCompleteEvent event);
}
