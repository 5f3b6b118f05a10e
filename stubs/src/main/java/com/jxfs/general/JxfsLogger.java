/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: the log that device services
 * write to. The lines go to standard error when the system property jxfs.log is true.
 */
package com.jxfs.general;

public class JxfsLogger {

	private static final JxfsLogger reference = new JxfsLogger();

	public static JxfsLogger getReference() {
		return reference;
	}

	/** The stand-in logs every module alike, so the modules need no record. */
	public void registerModule(String origin, String description) {
	}

	public void deregisterModule(String origin) {
	}

	public boolean isLogActive(String origin, int level) {
		return Boolean.getBoolean("jxfs.log");
	}

	public void writeLog(Object source, String origin, int level, String text) {
		System.err.println("[" + origin + " " + level + "] " + text);
	}

	public void writeErrorLog(Object source, String origin, long errorCode, long extendedCode,
			String message, String text, Throwable cause) {
		System.err.println("[" + origin + " error " + errorCode + "/" + extendedCode + "] " + message + ": " + text);
	}
}
