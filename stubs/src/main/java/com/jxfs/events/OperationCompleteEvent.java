/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the event that reports the end
 * of an asynchronous operation: its operation id, identification id, result and data.
 */
package com.jxfs.events;

import java.io.Serializable;
import java.util.EventObject;

public class OperationCompleteEvent extends EventObject {

	private final int operationID;
	private final int identificationID;
	private final int result;
	private final Serializable data;

	public OperationCompleteEvent(Object source, int operationID, int identificationID, int result) {
		this(source, operationID, identificationID, result, null);
	}

	public OperationCompleteEvent(Object source, int operationID, int identificationID, int result,
			Serializable data) {
		super(source);
		this.operationID = operationID;
		this.identificationID = identificationID;
		this.result = result;
		this.data = data;
	}

	public int getOperationID() {
		return operationID;
	}

	public int getIdentificationID() {
		return identificationID;
	}

	public int getResult() {
		return result;
	}

	public Serializable getData() {
		return data;
	}

	public String toString() {
		return "OperationCompleteEvent(operation " + operationID + ", identification " + identificationID
			+ ", result " + result + ", data " + data + ")";
	}
}
