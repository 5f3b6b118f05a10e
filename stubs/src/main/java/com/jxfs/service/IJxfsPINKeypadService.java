/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: a PIN pad's device service.
 */
package com.jxfs.service;

import com.jxfs.control.pin.JxfsPINFKeySet;
import com.jxfs.control.pin.JxfsPINReadMode;
import com.jxfs.events.JxfsException;

import java.util.Vector;

public interface IJxfsPINKeypadService extends IJxfsBaseService {

	int readData(JxfsPINReadMode readMode, int controlId) throws JxfsException;

	JxfsPINFKeySet getSupportedFKeys(int controlId) throws JxfsException;

	Vector getSupportedFDKeys(int controlId) throws JxfsException;

	boolean getInputRawSupported(int controlId) throws JxfsException;

	boolean getInputCookedSupported(int controlId) throws JxfsException;

	boolean getBeepOnPressSupported(int controlId) throws JxfsException;
}
