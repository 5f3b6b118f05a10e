/*
 * Serves a LANDP-attached 4778 PIN/MSD device as a PIN keypad service. The capability getters all
 * run the same guard sequence (shutdown check, registration, open state) and then return fixed
 * answers. readData validates the read mode and only queues a ReadDataJob built with this service.
 * readDataInternal takes such a job and runs a chain of CPRB requests through the control's
 * RmtReq, reusing the replied CPRB for each next step. It always ends with KL and CL requests and
 * clearing the busy status, then reports the result through an operation complete event that
 * sendOperationComplete fires on the job's device control.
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
import com.ibm.landp.device.internal.pin.ILandpPINPadService;
import com.ibm.landp.device.internal.pin.ReadDataJob;
import com.jxfs.control.pin.JxfsPINConst;
import com.jxfs.control.pin.JxfsPINFKeySet;
import com.jxfs.control.pin.JxfsPINReadData;
import com.jxfs.control.pin.JxfsPINReadMode;
import com.jxfs.events.JxfsException;
import com.jxfs.events.OperationCompleteEvent;
import com.jxfs.forum.support.IJxfsServiceJob;
import com.jxfs.service.IJxfsPINKeypadService;

import java.util.Vector;

/**
 * This is the service library for the LANDP IBM4778 PIN/MSD service.
 */
public class LandpIBM4778PIN_MSD extends LandpIBM47xxMSD implements IJxfsPINKeypadService, ILandpPINPadService, JxfsPINConst {

	public static final String copyrightNotice = "5639-I90 (C) Copyright IBM Corp. 1990, 2000 All Rights Reserved. US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp. Licensed Material - Property of IBM";

    /** supported function keys */
    JxfsPINFKeySet supportedFKeys = new JxfsPINFKeySet( 
      false,false,false,false,false,false,false,false,false,false,true,
      false,true,false,
      false,false,false,false);

    /**
     * Sets the names used in every log line; ORIGIN is the origin key passed to each isLogActive
     * and writeLog call in this class.
     */
    public LandpIBM4778PIN_MSD() {
        subclass = "LandpIBM4778PIN_MSD";
        physicalDeviceDescription = "IBM 4778 PIN/MSD";
        physicalDeviceName = "4778";
        ORIGIN = "LDP_MSD_PIN";
        DESCRIPTION = "Landp - 4778 PIN/MSD Device";
    }

    /** returns an empty Vector */
    public Vector getSupportedFDKeys(int controlId)
        throws JxfsException {

        // Trace output at level 80 is built only when that level is active, so the string
        // concatenation costs nothing otherwise.
        if (logger.isLogActive(ORIGIN, 80)) {
            logger.writeLog(
                this,
                ORIGIN,
                80,
                subclass
                    + ".getSupportedFDKeys(controlId:"
                    + controlId
                    + ")");
        }
        // Guard order matters: checkShutdown runs first, then an unregistered control or an active
        // shutdown gives 1001 before the open check, so an unregistered control that is also
        // closed reports 1001, not 1002.
        checkShutdown(controlId);
        if(!queue.isRegistered(controlId) || isShutdownActive)
            throw new JxfsException(1001);

		if (!queue.isOpen(controlId))
            throw new JxfsException(1002);

		if (logger.isLogActive(ORIGIN, 80))
			logger.writeLog(
	  			this, 
				ORIGIN, 
				80, 
				"MelangePINService.getSupportedFDKeys() returns with empty Vector.");
        // A new empty Vector is built on each call, so callers never share one instance.
        return new Vector();
	}

    /** returns the supported function keys */
	public JxfsPINFKeySet getSupportedFKeys(int controlId)
        throws JxfsException {

		if (logger.isLogActive(ORIGIN, 80))
				logger.writeLog(
					this,
					ORIGIN,
					80,
					subclass
						+ ".getSupportedFKeys(controlId:"
						+ controlId
						+ ")");
		checkShutdown(controlId);
		if(!queue.isRegistered(controlId) || isShutdownActive)
            throw new JxfsException(1001);

		if (!queue.isOpen(controlId))
            throw new JxfsException(1002);

		if (logger.isLogActive(ORIGIN, 80))
			logger.writeLog(
	  			this, 
				ORIGIN, 
				80, 
				subclass + ".getSupportedFKeys() returns with " + 
				supportedFKeys);
        // Returns the field itself, not a copy.
        return supportedFKeys;
	}

    /** returns false, never supported */
	public boolean getInputRawSupported(int controlId)
        throws JxfsException {

        // Fixed answer; the guards below still run, so an unregistered or closed control gets an
        // exception instead of false.
        boolean supported = false;
		if (logger.isLogActive(ORIGIN, 80))
				logger.writeLog(
					this,
					ORIGIN,
					80,
					subclass
						+ ".getInputRawSupported(controlId:"
						+ controlId
						+ ")");
		checkShutdown(controlId);
		if(!queue.isRegistered(controlId) || isShutdownActive)
            throw new JxfsException(1001);

		if (!queue.isOpen(controlId))
            throw new JxfsException(1002);

		if (logger.isLogActive(ORIGIN, 80))
			logger.writeLog(
	  			this, 
				ORIGIN, 
				80, 
				subclass + ".getInputRawSupported() returns with " + 
				supported);
        return supported;
	}

    /** always returns true, always supported */
	public boolean getInputCookedSupported(int controlId)
        throws JxfsException {

        // Fixed answer, reported only after the same registration and open checks as the other
        // getters.
        boolean supported = true;
		if (logger.isLogActive(ORIGIN, 80))
				logger.writeLog(
					this,
					ORIGIN,
					80,
					subclass
						+ ".getInputCookedSupported(controlId:"
						+ controlId
						+ ")");
		checkShutdown(controlId);
		if(!queue.isRegistered(controlId) || isShutdownActive)
            throw new JxfsException(1001);

		if (!queue.isOpen(controlId))
            throw new JxfsException(1002);

		if (logger.isLogActive(ORIGIN, 80))
			logger.writeLog(
	  			this, 
				ORIGIN, 
				80, 
				subclass + ".getInputCookedSupported() returns with " + 
				supported);
        return supported;
	}

    /** always returns false, not supported */
	public boolean getBeepOnPressSupported(int controlId)
        throws JxfsException {

        // Fixed answer, still subject to the shutdown, registration and open checks below.
        boolean supported = false;
		if (logger.isLogActive(ORIGIN, 80))
				logger.writeLog(
					this,
					ORIGIN,
					80,
					subclass
						+ ".getBeepOnPressSupported(controlId:"
						+ controlId
						+ ")");
		checkShutdown(controlId);
		if(!queue.isRegistered(controlId) || isShutdownActive)
            throw new JxfsException(1001);

		if (!queue.isOpen(controlId))
            throw new JxfsException(1002);

		if (logger.isLogActive(ORIGIN, 80))
			logger.writeLog(
	  			this, 
				ORIGIN, 
				80, 
				subclass + ".getBeepOnPressSupported() returns with " + 
				supported);
        return supported;
	}

    /** queues a read job and returns its identification id. */
	public int readData(JxfsPINReadMode readMode, int controlId)
		throws JxfsException {

		if (logger.isLogActive(ORIGIN, 80))
			logger.writeLog(
				this,
				ORIGIN,
				80,
				subclass
					+ ".readData(readMode:"
					+ readMode
					+ ", controlId:"
					+ controlId
					+ ")");
		// Unlike the getters, only the shutdown check runs here before the length test and
		// queuing.
		checkShutdown(controlId);

        // minimum length must not exceed maximum length
        if (readMode.getMinLength() > readMode.getMaxLength())
            throw new JxfsException(5102);

        // Example: minLength 4 and maxLength 6 pass the check above; minLength 7 with maxLength 6
        // throws 5102 before any job exists.
        ReadDataJob aJob = new ReadDataJob(this, readMode, controlId);
        // The id the queue assigns is returned at once, without waiting for the device read.
        int id = queue.addJob(aJob);

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(
                this,
                ORIGIN,
                80,
                subclass
                    + ".readData returns with identification_id:"
                    + id);
        return id;
    }

	/** reads the data from the device and sends the operation complete event. */
    public synchronized void readDataInternal(ReadDataJob aJob, JxfsPINReadMode readMode)
        throws JxfsException {

        // Kept for the length check after the exchange, where a shorter reply is reported as
        // result 1.
        int minLen = readMode.getMinLength();

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(
                this,
                ORIGIN,
                80,
                subclass
                    + ".readDataInternal(control_id:"
                    + aJob.getControlId()
                    + ", identification_id:"
                    + aJob.getIdentificationID()
                    + ", readMode:"
                    + readMode
                    + ")");



        boolean ok; 
        // Starts empty so a failed exchange still yields zero-length data for the event.
        String data = "";
        Cprb cprb1 = null;
        boolean failed = false;
        // The RmtReq is found by the job's control id and carries every request of this read,
        // including the cleanup ones.
        RmtReq req = (RmtReq) controls.get(new Integer(aJob.getControlId()));

        // The first request is OP to the device server; the parm and reply lengths are declared as
        // 26 with no data.
        cprb1 = new Cprb(landpServer, "OP");

        cprb1.setQParmLength(26);
        cprb1.setQDataLength(0);

        cprb1.setRParmLength(26);
        cprb1.setRDataLength(0);

        // 1024-byte buffers are set for all four areas; the query parm is then replaced by the
        // one-byte "P" while its declared length stays 26.
        cprb1.setQParm(new byte[1024]);
        cprb1.setQData(new byte[1024]);
        cprb1.setRParm(new byte[1024]);
        cprb1.setRData(new byte[1024]);

        String parm = "P";
        cprb1.setQParm(parm.getBytes());
        req.setCprb(cprb1);

        try {
            // Each send returns the CPRB that the next step edits and resends, so fields not set
            // again carry over from the previous reply.
            cprb1 = req.send();

            cprb1.setFunctionID("AR");
            parm = "N";
            cprb1.setQParm(parm.getBytes());
            req.setCprb(cprb1);
            cprb1 = req.send();

            // message to the supervisor
            cprb1.setFunctionID("WM");
            // WM goes to the SPV server instead of the device server; the server name must be
            // restored before RD.
            cprb1.setServerName("SPV");
            cprb1.setQParmLength(1); 
            cprb1.setQParm(new byte[1]); 
            // The declared data length is 10, covering "DR" plus up to eight bytes of the server
            // name.
            cprb1.setQDataLength(10);
            cprb1.setQData( ("DR" + landpServer).getBytes() );
            req.setCprb(cprb1);
            cprb1 = req.send();

            cprb1.setFunctionID("RD");
            // Switches back to the device server that WM replaced with SPV.
            cprb1.setServerName(landpServer);
            cprb1.setQParmLength(26); 
            cprb1.setQParm("P".getBytes()); 
            cprb1.setQDataLength(0);
            // Allows up to 100 bytes of reply data for RD.
            cprb1.setRDataLength(100);
            req.setCprb(cprb1);

            cprb1 = req.send();
            byte[] rData = cprb1.getRData();
            // Only the replied length is converted, using the platform default charset, so unused
            // buffer bytes never reach the data.
            data = new String(rData, 0, cprb1.getRepliedDataLength());

        } catch (InvalidCprbException e) {
            // cprb1 still holds the request whose send failed, so the logged function ID names the
            // failing step.
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, 1, 1, e.getMessage(),
                    "Cprb for " + cprb1.getFunctionID() +
                    " call to device is incorrect", null);
            // Each handled failure sets failed instead of rethrowing, so cleanup and the
            // completion event still follow; other exception types pass through after finally.
            failed = true;
        } catch (BadRouterRCException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0, 
                    e.getMessage(),
                    cprb1.getFunctionID() +
                    " call to device returned a bad router return code " +
                    LandpUtils.rcAsString(e.getReturnCode()) +
                    " Check that LANDP device server and supervisor are loaded.",
                    null);
            failed = true;
        } catch (BadServerRCException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0, 
                    e.getMessage(),
                    cprb1.getFunctionID() +
                    " call to device returned a bad server return code " +
                    LandpUtils.rcAsString(e.getReturnCode()) +
                    " Refer to PD guide for explanation.",
                    null);
            failed = true;
        } catch (LandpCommunicationException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0, 
                    e.getMessage(),
                    "LANDP Java Manager generated an error. Contact support.",
                    null);
            failed = true;
        } finally {
            // KL and CL calls to the device, always sent
            cprb1 = new Cprb(landpServer, "KL");

            cprb1.setQParmLength(26);
            cprb1.setQDataLength(0);

            cprb1.setRParmLength(26);
            cprb1.setRDataLength(0);

            cprb1.setQParm(new byte[1024]);
            cprb1.setQData(new byte[1024]);
            cprb1.setRParm(new byte[1024]);
            cprb1.setRData(new byte[1024]);

            req.setCprb(cprb1);

            // Failures in KL or CL are swallowed, so they never replace the outcome of the read
            // itself.
            try {
                cprb1 = req.send();
                cprb1.setFunctionID("CL");
                parm = "P";
                cprb1.setQParm(parm.getBytes());
                
                req.setCprb(cprb1);
                cprb1 = req.send();
            } catch (LandpException e) {
                // errors here are ignored
            }

            // Runs whether the read succeeded, failed or threw, so the busy flag is always
            // cleared.
            status.setBusy(false);
        }

        // The read data is built even on failure, but sendOperationComplete attaches it only when
        // the result is 0.
        JxfsPINReadData readData = new JxfsPINReadData(
            5056, data.length(), null, data, 0);

        // Example: minLen 4 and data "12" give ok false with failed false, so result 1; any device
        // failure gives 5098 whatever the data length; data "1234" with no failure gives 0.
        ok = data.length() >= minLen;
        ok &= !failed;

        if (ok) {
            sendOperationComplete(aJob, readData, 0);
        } else {
            // device failure or too little data read
            if (failed)
                sendOperationComplete(aJob, readData, 5098);
            else
                sendOperationComplete(aJob, readData, 1);
        }

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(
                this,
                ORIGIN,
                80,
                subclass
                    + ".readDataInternal returns.");

    } // readDataInternal

    /**
     * Builds the event with the read data only for result 0; nonzero results carry just the
     * operation and identification ids.
     */
    private void sendOperationComplete(
        IJxfsServiceJob aJob,
        JxfsPINReadData readData,
        int result) {

        OperationCompleteEvent ocev;

        if (result == 0) {
            ocev =
                new OperationCompleteEvent(
                    this,
                    aJob.getOperationID(),
                    aJob.getIdentificationID(),
                    result,
                    readData);
        } else {
            ocev =
                new OperationCompleteEvent(
                    this,
                    aJob.getOperationID(),
                    aJob.getIdentificationID(),
                    result);
        }
        try {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeLog(
                    this,
                    ORIGIN,
                    82,
                    subclass
                        + ".sendOperationComplete(job: "
                        + aJob
                        + ", result:"
                        + result
                        + ")"
                        + ocev
                        + " to  Device Control "
                        + aJob.getControlId()
                        + "."
                        + " for identification_id "
                        + aJob.getIdentificationID()
                        + " and operation_id "
                        + aJob.getOperationID());

            // Looks up the device control for the job's control id in the queue; a JxfsException
            // here is logged as a canceled request and the event is dropped, not rethrown.
            queue.getControl(aJob.getControlId()).fireOperationCompleteEvent(
                ocev);

        } catch (JxfsException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeLog(
                    this,
                    ORIGIN,
                    82,
                    "Request with operationId "
                        + aJob.getOperationID()
                        + " and identification_id "
                        + aJob.getIdentificationID()
                        + " of Device Control "
                        + aJob.getControlId()
                        + " was canceled in method cancelJob of class QueueControl."
                        + " Event could not be sent!");
        }
    }

} // LandpIBM4778PIN_MSD
