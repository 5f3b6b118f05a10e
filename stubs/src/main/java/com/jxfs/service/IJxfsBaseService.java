/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: what every device service
 * offers the device manager and its controls.
 */
package com.jxfs.service;

import com.jxfs.events.IJxfsEventNotification;
import com.jxfs.events.JxfsException;
import com.jxfs.general.JxfsLocalDeviceInformation;

public interface IJxfsBaseService {

	void initialize(JxfsLocalDeviceInformation localDeviceInformation) throws JxfsException;

	int registerControl(String deviceControlType, IJxfsEventNotification eventDelegate) throws JxfsException;

	void deregisterControl(int controlId) throws JxfsException;

	int open(int controlId) throws JxfsException;

	int close(int controlId) throws JxfsException;

	boolean claim(int timeout, int controlId) throws JxfsException;

	boolean release(int timeout, int controlId) throws JxfsException;

	void shutdown() throws JxfsException;
}
