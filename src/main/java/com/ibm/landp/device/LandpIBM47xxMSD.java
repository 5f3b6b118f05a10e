/*
 * Magnetic stripe reader service that takes open, close, claim, release, cancel, read and write
 * requests from device controls, checks them and hands them to a QueueControl as jobs. Opening,
 * reading and writing are carried out by openInternal, readInternal and writeInternal, which drive
 * a remote device server through a fixed sequence of Cprb requests on the RmtReq registered for
 * the control id. Each of these ends by firing an OperationCompleteEvent on the control through
 * one of the sendOperationComplete overloads. The first successful open fills timeout and the two
 * supported-track sets, and readData and writeData validate requests against those sets. openCount
 * and status are shared across calls, and the internal methods are synchronized on this service.
 */
package com.ibm.landp.device;

import com.ibm.landp.BadRouterRCException;
import com.ibm.landp.BadServerRCException;
import com.ibm.landp.Cprb;
import com.ibm.landp.InvalidCprbException;
import com.ibm.landp.LandpCommunicationException;
import com.ibm.landp.LandpException;
import com.ibm.landp.LandpUtils;
import com.ibm.landp.RmtReq;
import com.ibm.landp.device.internal.LandpDeviceService;
import com.ibm.landp.device.internal.msd.ILandpMagStripeService;
import com.ibm.landp.device.internal.msd.ReadTracksJob;
import com.ibm.landp.device.internal.msd.WriteTracksJob;
import com.jxfs.control.msd.JxfsMSDReadData;
import com.jxfs.control.msd.JxfsMSDTrackSelection;
import com.jxfs.control.msd.JxfsMSDTracks;
import com.jxfs.events.JxfsException;
import com.jxfs.events.OperationCompleteEvent;
import com.jxfs.forum.support.CloseJob;
import com.jxfs.forum.support.IJxfsServiceJob;
import com.jxfs.forum.support.IQueueResponse;
import com.jxfs.forum.support.OpenJob;
import com.jxfs.forum.support.QueueControl;
import com.jxfs.general.JxfsLogger;
import com.jxfs.general.JxfsMediaStatus;
import com.jxfs.general.JxfsStatus;
import com.jxfs.service.IJxfsMagStripeService;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Vector;

public class LandpIBM47xxMSD extends LandpDeviceService implements IJxfsMagStripeService, IQueueResponse, ILandpMagStripeService {
	/**
	 * Filled by initializePhysically from byte 21 of the capability reply. readData rejects with
	 * 4016 any selection that names a track missing from this set.
	 */
	private JxfsMSDTracks supportedReadTracks;
	/**
	 * Filled by initializePhysically from byte 23 of the capability reply, and checked by
	 * writeData the same way readData checks the read set.
	 */
	private JxfsMSDTracks supportedWriteTracks;
	/**
	 * Wait-for-media timeout in seconds, kept as text. It comes from the "operationTimeout" device
	 * key, is capped at "60" and defaults to "30" when the lookup throws. It is turned into one
	 * byte with Byte.decode for each wait request.
	 */
	String timeout;
	
	public static final String copyrightNotice = "5639-I90 (C) Copyright IBM Corp. 1990, 2000 All Rights Reserved. " + "US Government Users Restricted Rights. Use, duplication or disclosure " + "restricted by GSA ADP Schedule Contract with IBM Corp. Licensed Material - " + "Property of IBM";
/**
 * Constructor for the device service class.
 * As this is the first chance for the service to get a reference to the
 * logger (through getReference), this method sets up the ORIGIN and DESCRIPTION
 * and registers the module.
 */

public LandpIBM47xxMSD() {
	// Set subclass for logging
	subclass = "LandpIBM47xxMSR";

	// Set device description
	physicalDeviceDescription = "IBM 47xx MSR";

	// Set device name
	physicalDeviceName = "47xx";

	// Set origin and description for logger
	ORIGIN = "LDP_MSD";
	DESCRIPTION = "Landp - 47xx MSD Device";

	// ORIGIN and DESCRIPTION must be assigned above before registerModule is called, or the module
	// would be registered under unset values.
	logger = JxfsLogger.getReference();
	logger.registerModule(ORIGIN, DESCRIPTION);
	
	// Every public entry point below routes its work through this queue, so it must exist before
	// any of them is called.
	queue = new QueueControl(1);
	status = new JxfsStatus();
}

/**
 * Only queues an OpenJob and returns the id the queue assigns. Device initialization and the open
 * counter are handled in openInternal.
 */
public int open(int controlId) throws JxfsException {
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".open(" + "control_id:" + controlId + ")");
	}
	// Checked before the queue is touched, so a shut-down service creates no job.
	checkShutdown(controlId);
	int identificationId = queue.open(new OpenJob(this, controlId));
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".open returns identification_id:" + identificationId);
	}
	return identificationId;
}
/**
 * Queues a CloseJob; the open counter and status are updated in closeInternal.
 */
public int close(int controlId)throws JxfsException {
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".close(" + "control_id:" + controlId + ")");
	}
	checkShutdown(controlId);
	int identificationId = queue.close(new CloseJob(this, controlId));
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".close returns identification_id:" + identificationId);
	}
	return identificationId;
}
/**
 * Returns the queue's verdict. Only a true result changes the claimed flag in status.
 */
public boolean claim(int timeout, int controlId) throws JxfsException {
	boolean success;
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".claim(" + "timeout:" + timeout + ", " + "control_id:" + controlId + ")");
	}
	checkShutdown(controlId);
	// Claim pending is set before asking the queue and cleared again once the queue returns or
	// throws. The claimed flag changes only on success.
	status.setClaimPending(true);
	try {
		success = queue.claim(timeout, controlId, this);
	} finally {
		status.setClaimPending(false);
	}
	if (success) {
		status.setClaimed(true);
	}
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".claim returns success:" + success);
	}
	return success;
}
/**
 * Clears the claimed flag only when the queue reports a successful release; a false result leaves
 * status as it was.
 */
public boolean release(int timeout, int controlId) throws JxfsException {
	boolean success;
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".release(" + "timeout:" + timeout + ", " + "control_id:" + controlId + ")");
	}
	checkShutdown(controlId);
	success = queue.release(timeout, controlId, this);
	if (success) {
		status.setClaimed(false);
	}
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".release returns success:" + success);
	}
	return success;
}
/**
 * The boolean from cancelJob is only logged. The caller gets no sign of whether a job was actually
 * removed.
 */
public void cancel(int identificationId, int controlId) throws JxfsException {
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".cancel(" + "identification_id:" + identificationId + ", " + "control_id:" + controlId + ")");
	}
	checkShutdown(controlId);
	boolean cancelJob = queue.cancelJob(identificationId, true);
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".cancel: cancelJob returns with:" + cancelJob);
	}
}
/**
 * Returns the constant 4001 whatever the control id.
 */
public int getDeviceType(int controlId) throws JxfsException {
	return 4001;
}
/**
 * Checks run in a fixed order and the first failure throws: shutdown, then not registered (1001),
 * then not open (1002), then no track selected (4017), then a selected track outside
 * supportedReadTracks (4016). For example, selecting track 2 when only tracks 1 and 3 are readable
 * throws 4016. A request that passes all checks becomes a ReadTracksJob, and the method returns
 * its queue id.
 */
public int readData(JxfsMSDTrackSelection tracksToRead, int controlId) throws JxfsException {
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".readData(" + "tracksToRead:" + tracksToRead + ", " + "control_id:" + controlId + ")");
	}
	checkShutdown(controlId);
	if (!queue.isRegistered(controlId)) {
		throw new JxfsException(1001);
	} else if (!queue.isOpen(controlId)) {
		throw new JxfsException(1002);
	} else if (!tracksToRead.isTrack1() 
				&& !tracksToRead.isTrack2() 
				&& !tracksToRead.isTrack3()){
		throw new JxfsException(4017);
	} else if ((tracksToRead.isTrack1() && !supportedReadTracks.isTrack1())
			|| (tracksToRead.isTrack2() && !supportedReadTracks.isTrack2())
			|| (tracksToRead.isTrack3() && !supportedReadTracks.isTrack3())) {
			throw new JxfsException(4016);
	} else {
		ReadTracksJob rtj = new ReadTracksJob(this, tracksToRead, controlId);
		int identificationId = queue.addJob(rtj);
		if (logger.isLogActive(ORIGIN, 80)) {
			logger.writeLog(this, ORIGIN, 80,
				subclass + ".readData returns with identification_id:" + identificationId);
		}
		return identificationId;
	}
}
/**
 * Expects wdata to hold at least three elements, where index 0, 1 and 2 are tracks 1, 2 and 3.
 * Each element is a byte array or null, and elementAt throws if the vector is shorter.
 */
public int writeData(Vector wdata, boolean newCard, int controlId) throws JxfsException {
	// These strings are built with the platform default charset only for the log line below. The
	// job still receives the raw byte arrays.
	String track1 = null, track2 = null, track3 = null;
	if (wdata.elementAt(0) != null) {
		track1 = new String((byte[]) wdata.elementAt(0));
	}
	if (wdata.elementAt(1) != null) {
		track2 = new String((byte[]) wdata.elementAt(1));
	}
	if (wdata.elementAt(2) != null) {
		track3 = new String((byte[]) wdata.elementAt(2));
	}
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".writeData(" + "wdata" + "(" + "track1:" + track1 + " " + "track2:" + track2 + " " + "track3:" + track3 + ")" + ", " + "newCard:" + newCard + ", " + "control_id:" + controlId + ")");
	}
	checkShutdown(controlId);
	// Checks and error codes match readData, except that "no track" means all three elements are
	// null and supported means supportedWriteTracks.
	if (!queue.isRegistered(controlId)) {
		throw new JxfsException(1001);
	} else if (!queue.isOpen(controlId)) {
		throw new JxfsException(1002);
	} else if (wdata.elementAt(0) == null 
				&& wdata.elementAt(1) == null 
				&& wdata.elementAt(2) == null){
		throw new JxfsException(4017);
	} else if ((wdata.elementAt(0) != null && !supportedWriteTracks.isTrack1())
			|| (wdata.elementAt(1) != null && !supportedWriteTracks.isTrack2())
			|| (wdata.elementAt(2) != null && !supportedWriteTracks.isTrack3())) {
			throw new JxfsException(4016);
	} else {
		WriteTracksJob wtj = new WriteTracksJob(this, wdata, controlId);
		int identificationId = queue.addJob(wtj);
		if (logger.isLogActive(ORIGIN, 80)) {
			logger.writeLog(this, ORIGIN, 80,
				subclass + ".writeData returns with identification_id:" + identificationId);
		}
		return identificationId;
	}
}
/**
 * Reports a fixed status built from 0 without querying the device.
 */
public JxfsMediaStatus getMediaStatus(int controlId) throws JxfsException {
	
	return new JxfsMediaStatus(0);
}
public JxfsMSDTracks getSupportedReadTracks(int controlId) throws JxfsException {
	return (supportedReadTracks);
}
public JxfsMSDTracks getSupportedWriteTracks(int controlId) throws JxfsException {
	return (supportedWriteTracks);
}
public boolean checkInternal() {
	return true;
}
/**
 * Only the first open, when openCount is 0, touches the device; a later open is counted and
 * completes at once. If physical initialization fails, openCount stays 0, so the next open
 * retries it.
 */
public synchronized void openInternal(IJxfsServiceJob job) throws JxfsException {
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".openInternal(" + "control_id:" + job.getControlId() + ")");
	}

	if (openCount == 0) {
		// The device is queried only on the first open. Its failure completes the job with 1019
		// and leaves openCount at 0.
		if (initializePhysically(job.getControlId())) {
			openCount++;
			status.setOpen(true);

			sendOperationComplete(job);
		} else {
			status.setOpen(false);

			// Completes the job with an error event, not an exception, so open() itself has
			// already returned an id.
			sendOperationComplete(job, 1019);
		}
	} else {
		openCount++;
		sendOperationComplete(job);
	}
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".openInternal returns, openCount is:" + openCount + ")");
	}
}
/**
 * The status is marked closed only when the last opener leaves. For example, openCount 2 becomes 1
 * and the status stays open, while 1 becomes 0 and the status is set to closed. The device is not
 * contacted here.
 */
public synchronized void closeInternal(IJxfsServiceJob job) throws JxfsException {
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".closeInternal(" + "control_id:" + job.getControlId() + ")");
	}
	if (openCount == 1) {
		status.setOpen(false);
	}
	openCount--;
	sendOperationComplete(job);
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".closeInternal returns, openCount is:" + openCount + ")");
	}
}
/**
 * Only logs. The claim bookkeeping lives in claim() and the queue.
 */
public synchronized void claimInternal(int controlId) {
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".claimInternal(" + "control_id:" + controlId + ")");
	}
}
/**
 * Only logs, like claimInternal.
 */
public synchronized void releaseInternal(int controlId) {
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".releaseInternal(" + "control_id:" + controlId + ")");
	}
}

/**
 * Runs one read cycle on the device: open, set active tracks, wait for a card, read, then an
 * unconditional two-request close in finally. It reports per-track data and result codes in a
 * JxfsMSDReadData. Any failure in the first four steps becomes return value 4007, and a wait
 * timeout becomes 4010.
 */
public synchronized void readInternal(ReadTracksJob job, JxfsMSDTrackSelection tracksToRead) {
	int returnValue = 0;
	// Index 0, 1 and 2 hold the codes for tracks 1, 2 and 3. Each starts at 4060 and becomes 0
	// only when a data record for that track is parsed, so tracks that were not requested or not
	// returned keep 4060.
	int[] trackResultCodes = {4060,
					4060,
					4060};
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".readInternal(" + "control_id:" + job.getControlId() + ", " + "identification_id:" + job.getIdentificationID() + ", " + "tracksToRead:" + tracksToRead + ")");
	}
	// Busy is cleared in the finally block below, so it is reset even when a device step fails.
	status.setBusy(true);
	
	JxfsMSDTracks tracksRead = new JxfsMSDTracks(tracksToRead.isTrack1(),
						tracksToRead.isTrack2(),
						tracksToRead.isTrack3());

	// Pre-filled with three nulls so setElementAt(trackNumber - 1) can place track data by index.
	// Tracks that were never read stay null.
	Vector data = new Vector(3);
	
	for (int i = 0; i < 3; i++) {
		data.addElement(null);
	}

	// The request object was stored in controls under the control id. Every step below reuses it,
	// swapping in a new Cprb each time.
	RmtReq req = (RmtReq) controls.get(new Integer(job.getControlId()));
	Cprb cprb = new Cprb(landpServer, "OP");
	cprb.setQParmLength(26);
	cprb.setQDataLength(0);
	cprb.setRParmLength(26);
	cprb.setRDataLength(0);
	cprb.setQParm(new byte[1024]);
	cprb.setQData(new byte[1024]);
	cprb.setRParm(new byte[1024]);
	cprb.setRData(new byte[1024]);

	// Servers whose name starts with "PINP47" get "S" as the open parameter; the other servers get
	// the zeroed buffer.
	if (landpServer.startsWith("PINP47")) {
		cprb.setQParm("S".getBytes());
	}
	
	req.setCprb(cprb);
	try {
		// ***
		// 1. Open
		// ***
		cprb = req.send();
		
		// Bit 2 stands for track 1, bit 1 for track 2 and bit 0 for track 3, the same layout as
		// the status byte of each reply record. trackCount is the number of records the read loop
		// will parse. For example, tracks 1 and 3 set bits 2 and 0, bits2Byte then yields 0x05,
		// and trackCount is 2.
		BitSet b = new BitSet(8);
		int trackCount = 0;

		if (tracksRead.isTrack1()) {
			b.set(2);
			trackCount++;
		}
		if (tracksRead.isTrack2()) {
			b.set(1);
			trackCount++;
		}
		if (tracksRead.isTrack3()) {
			b.set(0);
			trackCount++;
		}
		// ***
		// 2. Set Active Tracks
		// ***
		cprb.setFunctionID("AT");
		// Byte 1 carries the track mask, byte 3 has its low bit set, and bytes 0 and 2 stay zero.
		byte[] qParm = new byte[4];
		qParm[1] = bits2Byte(b);
		qParm[3] |= 0x01;
		cprb.setQParm(qParm);
		req.setCprb(cprb);
		cprb = req.send();
		// ***
		// 3. Wait for Media
		// ***
		cprb.setFunctionID("WM");
		// The wait goes to the "SPV" server. Step 4 switches the server name back to landpServer
		// before reading.
		cprb.setServerName("SPV");
		cprb.setQParmLength(7);
		qParm = new byte[7];
		// Using the specified Timeout
		qParm[0] = 'T';
		// After the cap in initializePhysically the value is at most 60, which fits the signed
		// byte Byte.decode returns.
		qParm[6] = Byte.decode(timeout).byteValue();
		cprb.setQParm(qParm);
		cprb.setQDataLength(10);
		String qData;
		// The request data is a two-letter prefix followed by the server name. The prefix depends
		// on the same "PINP47" test as the open step.
		if (landpServer.startsWith("PINP47")) {
			qData = "SR" + landpServer;
		} else {
			qData = "DR" + landpServer;
		}
		cprb.setQData(qData.getBytes());
		req.setCprb(cprb);
		cprb = req.send();
		byte[] rParm = cprb.getRParm();
		// check if there was an error
		if (rParm[0] == 'E' && rParm[1] == 'T') { // E-TIMEOUT
			returnValue = 4010;
		} else {
			// ***
			// 4. Read Tracks
			// ***
			cprb.setFunctionID("RD");
			// Reply data is limited to 100 bytes, and the loop below reads trackCount consecutive
			// records out of it.
			cprb.setServerName(landpServer);
			cprb.setQParmLength(26);
			cprb.setQParm(new byte[26]);
			cprb.setQDataLength(0);
			cprb.setRDataLength(100);
			req.setCprb(cprb);
			cprb = req.send();
			byte[] rData = cprb.getRData();
			int i = 0;

			// here we are parsing the returned data-buffer
			// following is the structure of one track
			// byte 1: track-length (3 + data-length)
			// byte 2: status (bit 2 is track1, bit1 is track2, 0 is track3)
			// byte 3: format-code
			// bytes 4..: data of length (track-length - 3)
			for (int t = 0; t < trackCount; t++) {
				// Both values are signed bytes. The next record is taken at i + trackLength + 1,
				// so a record with trackLength 5 copies two data bytes from i+3 and i+4 and moves
				// the next record to i+6.
				int trackLength = rData[i];
				int trackStatus = rData[i+1];
				int trackNumber = 0;
				// The first matching bit wins, checked from track 1 down to track 3.
				if ((trackStatus & 0x04) != 0) {
					trackNumber = 1;
				} else if ((trackStatus & 0x02) != 0) {
					trackNumber = 2;
				} else if ((trackStatus & 0x01) != 0) {
					trackNumber = 3;
				}
				// If both the 0x80 and 0x40 bits are set, the later test wins and the code ends as
				// 4057.
				if (trackLength == 1) { // track-status only
					if ((trackStatus & 0x80) != 0) { // track missing
						trackResultCodes[trackNumber - 1] =
								4060;
					}
					if ((trackStatus & 0x40) != 0) { // parity error
						trackResultCodes[trackNumber - 1] =
								4057;
					}
				} else if (trackLength == 3) { // format-code only
				} else { // valid track-data
					byte[] trackData = new byte[trackLength - 3];
					int j = i + 3;
					for (int k = 0; k < trackLength - 3; k++) {
						trackData[k] = rData[j++];
					}
					// Only this branch marks a track as read, and the data is stored by track
					// position, not by record order.
					trackResultCodes[trackNumber - 1] = 
							0; // SUCCESS
					data.setElementAt(trackData, trackNumber - 1);
				}
				i = i + trackLength + 1;
			}
		}
	} catch (InvalidCprbException e) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(this, ORIGIN, 1, 1, e.getMessage(),
				"Cprb for " + cprb.getFunctionID() + " call to device is incorrect",
				null);
		}
		returnValue = 4007;
	} catch (BadRouterRCException bre) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(
				this,
				ORIGIN,
				bre.getReturnCode(),
				0,
				bre.getMessage(),
				cprb.getFunctionID()
					+ " call to device returned a bad router return code "
					+ LandpUtils.rcAsString(bre.getReturnCode())
					+ " Check that LANDP device server and supervisor are loaded.",
				null);
		}
		returnValue = 4007;
	} catch (BadServerRCException bse) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(
				this,
				ORIGIN,
				bse.getReturnCode(),
				0,
				bse.getMessage(),
				cprb.getFunctionID()
					+ " call to device returned a bad server return code "
					+ LandpUtils.rcAsString(bse.getReturnCode())
					+ " Refer to PD guide for explanation.",
				null);
		}
		returnValue = 4007;
	} catch (LandpCommunicationException lce) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(
				this,
				ORIGIN,
				lce.getReturnCode(),
				0,
				lce.getMessage(),
				"LANDP Java Manager generated an error. Contact support.",
				null);
		}
		returnValue = 4007;
	} finally {
		
		// CLOSE
		Cprb kl = new Cprb(landpServer, "KL");
		kl.setQParmLength(26);
		kl.setQDataLength(0);
		kl.setRParmLength(26);
		kl.setRDataLength(0);
		kl.setQParm(new byte[1024]);
		kl.setQData(new byte[1024]);
		kl.setRParm(new byte[1024]);
		kl.setRData(new byte[1024]);
	
		req.setCprb(kl);
		try {
			kl = req.send();
	
			kl.setFunctionID("CL");
			// Same "PINP47" parameter rule as the open step.
			if (landpServer.startsWith("PINP47")) {
				kl.setQParm("S".getBytes());
			}
			req.setCprb(kl);
			kl = req.send();
		} catch (LandpException e) {
			// no error processing...
			// we're cleaning up anyway
		}
		status.setBusy(false);
	}
	// A track is reported as read only if it was requested and its code is 0.
	JxfsMSDTracks resultTracks = new JxfsMSDTracks(
		(tracksRead.isTrack1() && trackResultCodes[0] == 0),
		(tracksRead.isTrack2() && trackResultCodes[1] == 0),
		(tracksRead.isTrack3() && trackResultCodes[2] == 0));
		
	// With a nonzero returnValue this overload sends no data, so track data parsed before a later
	// failure is dropped.
	sendOperationComplete(job, new JxfsMSDReadData(data, resultTracks, trackResultCodes[0], trackResultCodes[1], trackResultCodes[2]), returnValue);
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".readInternal returns");
	}
}
/**
 * Runs one write cycle: pack the track bytes, open, write, wait for a card, send a "CH" request,
 * then close in finally. Failures map to 4009 and a wait timeout maps to 4010.
 */
public synchronized void writeInternal(WriteTracksJob job, Vector wdata) {
	int returnValue = 0;
	// Each flag is set when the matching track is packed below, not from any device reply. They
	// are sent back only when returnValue is 0.
	boolean track1Ok = false;
	boolean track2Ok = false;
	boolean track3Ok = false;
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".writeInternal(" + "control_id:" + job.getControlId() + ", " + "identification_id:" + job.getIdentificationID() + ")");
	}
	status.setBusy(true);

	int dataLength = 0;
	// Each present track costs its length plus 2 bytes, one for length and one for status. For
	// example, a 5-byte track 1 and a 3-byte track 3 give 7 + 5 = 12 bytes.
	for (int i=0; i< wdata.size(); i++) {
		if (wdata.elementAt(i) != null) {
			dataLength = dataLength + ((byte[])wdata.elementAt(i)).length + 2; // data + length + status
		}
	}        
	byte[] qData = new byte[dataLength];
	int j = 0;
	for (int i = 0; i < wdata.size(); i++) {
		if (wdata.elementAt(i) != null) {
			byte[] track = (byte[])wdata.elementAt(i);
			// build up qData
			// length
			qData[j] |= (track.length + 1);
			// status
			j++;
			// The status bit uses the same layout as the read records: 0x04 for track 1, 0x02 for
			// track 2 and 0x01 for track 3.
			if (i == 0) {
				qData[j] |= 0x04;
				track1Ok = true;
			}
			if (i == 1) { 
				qData[j] |= 0x02;
				track2Ok = true;
			}
			if (i == 2) {
				qData[j] |= 0x01;
				track3Ok = true;
			} 
			// data
			for (int k=0; k< track.length; k++) {
				j++;		
				qData[j] = track[k];
			}
			// next track
			j++;
		}
	}
	RmtReq req = (RmtReq) controls.get(new Integer(job.getControlId()));
	Cprb cprb = new Cprb(landpServer, "OP");
	cprb.setQParmLength(26);
	cprb.setQDataLength(0);
	cprb.setRParmLength(26);
	cprb.setRDataLength(0);
	cprb.setQParm(new byte[1024]);
	cprb.setQData(new byte[1024]);
	cprb.setRParm(new byte[1024]);
	cprb.setRData(new byte[1024]);
	
	req.setCprb(cprb);
	try {
		// ***
		// 1. Open
		// ***
		cprb = req.send();
		
		// ***
		// 2. Write Tracks
		// ***
		cprb.setFunctionID("WT");
		// The packed buffer from above is sent as the request data of the write step.
		cprb.setQDataLength(dataLength);
		cprb.setQData(qData);	
		req.setCprb(cprb);
		cprb = req.send();
		
		// ***
		// 3. Wait for Media
		// ***
		cprb.setFunctionID("WM");
		cprb.setServerName("SPV");
		cprb.setQParmLength(7);
		byte[] qParm = new byte[7];
		// Using the specified Timeout
		qParm[0] = 'T';
		qParm[6] = Byte.decode(timeout).byteValue();
		cprb.setQParm(qParm);
		cprb.setQDataLength(10);
		// The wait uses the fixed "RW" prefix before the server name, with no "PINP47" variant.
		cprb.setQData(("RW" + landpServer).getBytes());
		req.setCprb(cprb);
		cprb = req.send();
		byte[] rParm = cprb.getRParm();
		// A timeout skips the "CH" step and reports 4010.
		if (rParm[0] == 'E' && rParm[1] == 'T') { // E-TIMEOUT
			returnValue = 4010;
		} else {
			cprb.setFunctionID("CH");
			cprb.setQParmLength(26);
			cprb.setQParm(new byte[26]);
			cprb.setServerName(landpServer);
			cprb.setQDataLength(0);
			req.setCprb(cprb);
			// A bad server code from "CH" alone becomes 4009 without an error log. Other
			// exceptions from this send reach the outer handlers.
			try {
				cprb = req.send();
			} catch (BadServerRCException b) {				
				returnValue = 4009;
			}
		}
	} catch (InvalidCprbException e) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(this, ORIGIN, 1, 1, e.getMessage(),
			        "Cprb for " + cprb.getFunctionID() + " call to device is incorrect",
        			null);
		}
		returnValue = 4009;
	} catch (BadRouterRCException bre) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(this, ORIGIN,
			                     bre.getReturnCode(), 0, bre.getMessage(),
				      cprb.getFunctionID() + " call to device returned a bad router return code " +
					      LandpUtils.rcAsString(bre.getReturnCode()) + " Check that LANDP device server and supervisor are loaded.", null);
		}
		returnValue = 4009;
	} catch (BadServerRCException bse) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(this, ORIGIN,
			                     bse.getReturnCode(), 0, bse.getMessage(), 
				      cprb.getFunctionID() + " call to device returned a bad server return code " +
				      LandpUtils.rcAsString(bse.getReturnCode()) + " Refer to PD guide for explanation.", null);
		}
		returnValue = 4009;
	} catch (LandpCommunicationException lce) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(this, ORIGIN,
			                     lce.getReturnCode(), 0, lce.getMessage(), 
			         "LANDP Java Manager generated an error. Contact support.", null);
		}
		returnValue = 4009;
	} finally {
		
		// CLOSE
		Cprb kl = new Cprb(landpServer, "KL");
		kl.setQParmLength(26);
		kl.setQDataLength(0);
		kl.setRParmLength(26);
		kl.setRDataLength(0);
		kl.setQParm(new byte[1024]);
		kl.setQData(new byte[1024]);
		kl.setRParm(new byte[1024]);
		kl.setRData(new byte[1024]);
	
		req.setCprb(kl);
		try {
			kl = req.send();
	
			kl.setFunctionID("CL");
			req.setCprb(kl);
			kl = req.send();
		} catch (LandpException e) {
			// no error processing...
			// we're cleaning up anyway
		}
	}
	// Busy is cleared after the finally block rather than inside it, unlike readInternal.
	status.setBusy(false);
	sendOperationComplete(job, new JxfsMSDTracks(track1Ok, track2Ok, track3Ok), returnValue);
	if (logger.isLogActive(ORIGIN, 80)) {
		logger.writeLog(this, ORIGIN, 80,
			subclass + ".writeInternal returns");
	}
}
/**
 * Completes a job with result 0. A JxfsException while looking up the control or firing the event
 * is logged and not rethrown, so the job ends without an event.
 */
private void sendOperationComplete(IJxfsServiceJob job) {
	OperationCompleteEvent event = new OperationCompleteEvent(this, job.getOperationID(), job.getIdentificationID(), 0);
	try {
		if(logger.isLogActive(ORIGIN, 82))
			logger.writeLog(this, ORIGIN, 82, 
			                subclass + ".sendOperationComplete(job: " + job + ")" + event + " to  Device Control " + 
			                job.getControlId() + "."  + " for identification_id " + 
                		    job.getIdentificationID() + " and operation_id " + job.getOperationID()); 
		
		queue.getControl(job.getControlId()).fireOperationCompleteEvent(event);
	} catch (JxfsException e) {
		if(logger.isLogActive(ORIGIN, 82))
			logger.writeLog(this, ORIGIN, 82, "Request with operationId " + 
						job.getOperationID() + " and identification_id " + 
                        job.getIdentificationID() +  " of Device Control " + job.getControlId() + 
                        " was canceled in method cancelJob of class QueueControl." + 
                        " Event could not be sent!"); 
	}
}
/**
 * Used by openInternal to report 1019; the failure handling is the same as in the overload above.
 */
private void sendOperationComplete(IJxfsServiceJob job, int errorCode) {
	OperationCompleteEvent event = new OperationCompleteEvent(this, job.getOperationID(), job.getIdentificationID(), errorCode);
	try {
		if(logger.isLogActive(ORIGIN, 82))
			logger.writeLog(this, ORIGIN, 82, 
			                subclass + ".sendOperationComplete(job: " + job + ", result: " + errorCode + ")"
			               + event + " to  Device Control " + 
			                job.getControlId() + "."  + " for identification_id " + 
                		    job.getIdentificationID() + " and operation_id " + job.getOperationID()); 
		queue.getControl(job.getControlId()).fireOperationCompleteEvent(event);
	} catch (JxfsException e) {
		if (logger.isLogActive(ORIGIN, 82))
			logger.writeLog(this, ORIGIN, 82, 
			                "Request with operationId "  + job.getOperationID() + " and identification_id " + 
                		    job.getIdentificationID() + " of Device Control " +  job.getControlId() + 
                		    " was canceled in method cancelJob of class QueueControl." + 
                        " Event could not be sent!"); 
	}
}
/**
 * Attaches data only when errorCode is 0. Any other code produces an event without data, which is
 * why readInternal and writeInternal lose their payload on failure.
 */
private void sendOperationComplete(IJxfsServiceJob job, Serializable data, int errorCode) {
	OperationCompleteEvent event;
	
	if(errorCode == 0)
		event = new OperationCompleteEvent(this, job.getOperationID(), job.getIdentificationID(), 0, data);
	else
		event = new OperationCompleteEvent(this, job.getOperationID(), job.getIdentificationID(), errorCode);
	try {
		if(logger.isLogActive(ORIGIN, 82))
			logger.writeLog(this, ORIGIN, 82, 
			                subclass + ".sendOperationComplete(job: " + job + ", data:" + data + ", result:" + errorCode + ")"
			                + event + " to  Device Control " + 
			                job.getControlId() + "."  + " for identification_id " + 
                    		job.getIdentificationID() + " and operation_id " + job.getOperationID());           
		queue.getControl(job.getControlId()).fireOperationCompleteEvent(event);
	} catch (JxfsException e) {
		if(logger.isLogActive(ORIGIN, 82))
			logger.writeLog(this, ORIGIN, 82, 
			                "Request with operationId "  + job.getOperationID() + " and identification_id " + 
                		    job.getIdentificationID() + " of Device Control " +  job.getControlId() + 
                		    " was canceled in method cancelJob of class QueueControl." + 
                        " Event could not be sent!"); 
	}
}

/**
 * Sets timeout first and then asks the device for its track capabilities with an "EC" request. It
 * returns false on any of the four device exceptions after logging it. timeout is updated even
 * when the query fails, and the capability fields are assigned only when the query succeeds.
 */
private boolean initializePhysically(int controlId) {
	boolean success = true;
	
	try {
		timeout = (String) localDeviceInfo.getValueForKey("operationTimeout");
		// don't exceed 60 sec timeout
		if (Integer.parseInt(timeout) > 60) {
			timeout = "60";
		} 
	} catch (JxfsException e) {
		timeout = "30"; 
	}
		
	// Query the tracks the device can read and write
	RmtReq req = (RmtReq) controls.get(new Integer(controlId));
	Cprb cprb = new Cprb(landpServer, "EC");
	cprb.setQParmLength(26);
	cprb.setQDataLength(0);
	cprb.setRParmLength(26);
	// The capability reply is limited to 24 bytes, and bytes 21 and 23 are read below.
	cprb.setRDataLength(24);
	cprb.setQParm(new byte[1024]);
	cprb.setQData(new byte[1024]);
	cprb.setRParm(new byte[1024]);
	cprb.setRData(new byte[1024]);
	req.setCprb(cprb);
	try {
		cprb = req.send();
		byte[] rData = cprb.getRData();
		boolean readTrack1Ok = false;
		boolean readTrack2Ok = false;
		boolean readTrack3Ok = false;
		boolean writeTrack1Ok = false;
		boolean writeTrack2Ok = false;
		boolean writeTrack3Ok = false;
		// Byte 21 carries the read mask with the same bit layout as the track records. For
		// example, 0x06 means tracks 1 and 2 are readable and track 3 is not.
		if ((rData[21] & 0x04) != 0) {
			readTrack1Ok = true;
		}
		if ((rData[21] & 0x02) != 0) {
			readTrack2Ok = true;
		}
		if ((rData[21] & 0x01) != 0) {
			readTrack3Ok = true;
		}
		// Byte 23 is decoded the same way into the write capabilities.
		if ((rData[23] & 0x04) != 0) {
			writeTrack1Ok = true;
		}
		if ((rData[23] & 0x02) != 0) {
			writeTrack2Ok = true;
		}
		if ((rData[23] & 0x01) != 0) {
			writeTrack3Ok = true;
		}
		supportedReadTracks = new JxfsMSDTracks(readTrack1Ok, readTrack2Ok, readTrack3Ok);
		supportedWriteTracks = new JxfsMSDTracks(writeTrack1Ok, writeTrack2Ok, writeTrack3Ok);
	} catch (InvalidCprbException e) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(this, ORIGIN,
				1, 1, e.getMessage(), 
				"Cprb for " + cprb.getFunctionID() + " call to device is incorrect", null);
		}
		success = false;
	} catch (BadRouterRCException bre) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(this, ORIGIN,
				bre.getReturnCode(), 0, bre.getMessage(), 
				cprb.getFunctionID() + " call to device returned a bad router return code " +
					LandpUtils.rcAsString(bre.getReturnCode()) + " Check that LANDP device server and supervisor are loaded.", null);
		}
		success = false;
	} catch (BadServerRCException bse) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(this, ORIGIN,
				bse.getReturnCode(), 0, bse.getMessage(), 
				cprb.getFunctionID() + " call to device returned a bad server return code " +
					LandpUtils.rcAsString(bse.getReturnCode()) + " Refer to PD guide for explanation.", null);
		}
		success = false;
	} catch (LandpCommunicationException lce) {
		if (logger.isLogActive(ORIGIN, 82)) {
			logger.writeErrorLog(this, ORIGIN,
				lce.getReturnCode(), 0, lce.getMessage(), 
				"LANDP Java Manager generated an error. Contact support.", null);
		}
		success = false;
	}
	return (success);
}

/**
 * Copies BitSet bits 0 to 7 onto the same bit positions of one byte and ignores any higher bits.
 * For example, {0, 2} gives 0x05. The cast is needed because the shift and OR are done in int.
 */
private byte bits2Byte(BitSet b) {
	byte result = 0x00;

	for (int i = 0; i < 8; i++) {
		if (b.get(i)) {
			result = (byte) (result | 1<<i);
		}
	}
	return (result);
}

}
