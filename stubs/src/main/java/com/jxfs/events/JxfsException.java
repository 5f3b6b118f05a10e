/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the exception of the J/XFS
 * calls, with its error code (1001 not registered, 1002 not open, 1022 not supported, …).
 */
package com.jxfs.events;

public class JxfsException extends Exception {

	/** The error code of a lookup that found nothing. */
	public static final int NOT_FOUND = 1020;

	private final int errorCode;

	public JxfsException(int errorCode) {
		this(errorCode, "J/XFS error " + errorCode, null);
	}

	public JxfsException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public JxfsException(int errorCode, int extendedCode, String message, Throwable cause) {
		this(errorCode, message + " (" + extendedCode + ")", cause);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
