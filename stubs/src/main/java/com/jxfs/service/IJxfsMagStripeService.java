/*
 * Stand-in for the J/XFS API (com.jxfs), which no registry serves: a magnetic stripe reader's
 * device service.
 */
package com.jxfs.service;

import com.jxfs.control.msd.JxfsMSDTrackSelection;
import com.jxfs.control.msd.JxfsMSDTracks;
import com.jxfs.events.JxfsException;
import com.jxfs.general.JxfsMediaStatus;

import java.util.Vector;

public interface IJxfsMagStripeService extends IJxfsBaseService {

	int readData(JxfsMSDTrackSelection tracksToRead, int controlId) throws JxfsException;

	/** wdata holds the data of tracks 1 to 3, null for a track not written. */
	int writeData(Vector wdata, boolean newCard, int controlId) throws JxfsException;

	JxfsMSDTracks getSupportedReadTracks(int controlId) throws JxfsException;

	JxfsMSDTracks getSupportedWriteTracks(int controlId) throws JxfsException;

	int getDeviceType(int controlId) throws JxfsException;

	JxfsMediaStatus getMediaStatus(int controlId) throws JxfsException;
}
