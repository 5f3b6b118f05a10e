/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: a printer's device service.
 */
package com.jxfs.service;

import com.jxfs.control.ptr.JxfsPtrCtrlMediaCapability;
import com.jxfs.control.ptr.JxfsPtrExtentCapability;
import com.jxfs.control.ptr.JxfsPtrStatus;
import com.jxfs.control.ptr.JxfsPtrWriteFormCapability;
import com.jxfs.events.JxfsException;

public interface IJxfsPrinterService extends IJxfsBaseService {

	int printRawData(byte[] rawData, boolean inputData, int controlId) throws JxfsException;

	int resetPrinter(int controlId) throws JxfsException;

	JxfsPtrStatus getPtrStatus(int controlId) throws JxfsException;

	JxfsPtrCtrlMediaCapability getCtrlMediaCapability(int controlId) throws JxfsException;

	JxfsPtrExtentCapability getExtentCapability(int controlId) throws JxfsException;

	JxfsPtrWriteFormCapability getWriteFormCapability(int controlId) throws JxfsException;
}
