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
import com.ibm.landp.device.internal.ptr.ILandpPrinterService;
import com.ibm.landp.device.internal.ptr.PrintRawDataJob;
import com.ibm.landp.device.internal.ptr.ResetPrinterJob;
import com.jxfs.control.ptr.JxfsPtrCtrlMediaCapability;
import com.jxfs.control.ptr.JxfsPtrExtentCapability;
import com.jxfs.control.ptr.JxfsPtrFormsConfig;
import com.jxfs.control.ptr.JxfsPtrStatus;
import com.jxfs.control.ptr.JxfsPtrWriteFormCapability;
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
import com.jxfs.general.JxfsThresholdStatus;
import com.jxfs.service.IJxfsPrinterService;

/**
 * The LandpIBM4722PTR device service drives an attached 4722 PTR printing device
 * through a LANDP server.
 */

public class LandpIBM4722PTR extends LandpDeviceService implements IJxfsPrinterService,
IQueueResponse, ILandpPrinterService {

    public static final String copyrightNotice = "5639-I90 (C) Copyright Example Corp. 1990, 2000 All Rights Reserved. US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp. Licensed Material - Property of Example Corp.";

    /** the ctrlMediaCapability */
    JxfsPtrCtrlMediaCapability mediaCapability = new JxfsPtrCtrlMediaCapability(0);

    /** the extentCapability */
    JxfsPtrExtentCapability extentCapability = new JxfsPtrExtentCapability(0);

    /** the formsConfig */
    JxfsPtrFormsConfig formsConfig = new JxfsPtrFormsConfig();

    /** the mediaStatus */
    JxfsMediaStatus mediaStatus = new JxfsMediaStatus(0);

    /** the paperStatus */
    JxfsThresholdStatus paperStatus = new JxfsThresholdStatus(0);

    /** the tonerStatus */
    JxfsThresholdStatus tonerStatus = new JxfsThresholdStatus(0);

    /** the printerStatus */
    JxfsPtrStatus printerStatus = new JxfsPtrStatus(
        mediaStatus,
        paperStatus,
        tonerStatus
    );

    /** the writeFormCapability */
    JxfsPtrWriteFormCapability writeFormCapability = new JxfsPtrWriteFormCapability(0);

    /** model */
    byte printerModel;

    /**
     * This is the constructor for the LandpIBM4722PTR device.
     */
    public LandpIBM4722PTR() {
        super();
        subclass = "LandpIBM4722PTR";
        physicalDeviceDescription = "IBM 4722 PTR";
        physicalDeviceName = "4722";
        ORIGIN = "LDP_PTR";
        DESCRIPTION = "Landp - 4722 PTR Device";
        // The logger and module registration need ORIGIN and DESCRIPTION, so these assignments
        // must come before registerModule.
        logger = JxfsLogger.getReference();
        logger.registerModule(ORIGIN,DESCRIPTION);
        queue = new QueueControl(1);
        status = new JxfsStatus();
    }

    /**
     * The open operation initiates communication to the printer.
     *
     * @param control_id .
     * @return The request returns an integer value which can be used in the operation
     * complete event to identify the related request.
     *
     * @exception JxfsException .
     */
    public int open(int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".open(control_id:" + control_id + ")");

        // The shutdown check comes first so that no job is queued after shutdown. The physical
        // open happens later in openInternal, and its outcome arrives as an operation complete
        // event tagged with the returned id.
        checkShutdown(control_id);
        int identification_id = queue.open(new OpenJob(this, control_id));

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".open returns identification_id:" + identification_id);
        return identification_id;
    }


    /**
     * The close operation resets the device to the configuration that was
     * valid before a successful open call was made.
     *
     * @param control_id .
     * @return The request returns an integer value which can be used in the operation
     * complete event to identify the related request.
     *
     * @exception JxfsException .
     */
    public int close(int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".close(control_id:" + control_id + ")");

        checkShutdown(control_id);
        // As with open, the close runs later in closeInternal, and its result arrives as an event
        // tagged with this id.
        int identification_id = queue.close(new CloseJob(this, control_id));

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".close returns identification_id:" + identification_id);
        return identification_id;
    }


    /**
     * The claim operation serializes access to the device. If the claim is
     * successful input events may be generated immediately as a result of
     * claiming the device. If however input events generate asynchronously, any
     * input events that may arrive immediately after the claim is done should
     * be queued and sent after these immediate events.
     * 
     * @param timeout in milliseconds .
     * @param control_id .
     * @return The request returns a boolean value. 
     *
     * @exception JxfsException .
     */
    public boolean claim(int timeout, int control_id)
    throws JxfsException {

        boolean res;

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".claim(timeout:" + timeout + ", control_id:" + control_id + ")");

        checkShutdown(control_id);
        // Claim-pending is raised before the queue call, so it is set while queue.claim is in
        // progress. It is lowered again once the queue returns or throws.
        status.setClaimPending(true);
        try{
            res = queue.claim(timeout, control_id, this);
        }finally{
            status.setClaimPending(false);
        }
        // The claimed flag changes only on a successful claim; a false result leaves it as it was.
        if (res) {
            status.setClaimed(true);
        }

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".claim returns success:" + res);
        return res;
    }


    /**
     * The release operation releases serialized access to the device.
     *
     * @param timeout .
     * @param control_id .
     * @return The request returns a boolean value. 
     *
     * @exception JxfsException .
     */
    public boolean release(int timeout, int control_id)
    throws JxfsException {

        boolean res;

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".release(timeout:" + timeout + ", control_id:" + control_id + ")");

        checkShutdown(control_id);
        res = queue.release(timeout, control_id, this);
        // Claimed is cleared only when the queue reports the release as successful.
        if (res) {
            status.setClaimed(false);
        }
        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".release returns success:" + res);
        return res;
    }


    /**
     * The operation cancel cancels a prior request with a particular
     * identification_id. I.e. if an operation was requested by this control and
     * for that identification_id an operation complete event has not yet been
     * generated then the cancel operation succeeds.
     * 
     * @param identification_id .
     * @param control_id .
     *
     * @exception JxfsException .
     */
    public void cancel(int identification_id, int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".cancel(identification_id:" + identification_id
                + ", control_id:" + control_id + ")");
        checkShutdown(control_id);
        // The cancel result is only logged. An id that is unknown or already completed does not
        // raise an exception here.
        boolean success = queue.cancelJob(identification_id, true);
        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80,
                subclass + ".cancel: cancelJob returns with:" + success);
    }


    /**
     * When executed on a non-compound control such as LanDP this command always returns false.
     * 
     * @param  control_id The control to be queried
     * @return always false for LANDP
     * @exception JxfsException 
     */
    public boolean isCompound(int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".isCompound(controlID:" + control_id + ")");

        checkShutdown(control_id);
        // Every query and command on a control follows the same order: registration or shutdown
        // gives 1001, then a control that is not open gives 1002. Only after both checks can an
        // operation succeed or report that it is unsupported.
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            if (logger.isLogActive(ORIGIN, 80))
                logger.writeLog(this, ORIGIN, 80, subclass + ".isCompound returns false");
            return false;
        }
    }


    /**
     * The getCtrlMediaCapability operation returns the capabilities of this
     * control to control a media action.

     * @param control_id The control to be queried. 
     * @return The controls media capabilities. 
     *
     * @exception JxfsException .
     */
    public JxfsPtrCtrlMediaCapability getCtrlMediaCapability(int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80)) {
            logger.writeLog(this, ORIGIN, 80, subclass
                + ".getCtrlMediaCapability(control_id:" + control_id + ")");
        }
        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id)) {
                throw new JxfsException(1002);
            }
            if (logger.isLogActive(ORIGIN, 80)) {
                logger.writeLog(this, ORIGIN, 80, subclass
                    + ".getCtrlMediaCapability returns:" + mediaCapability);
            }
            // The field itself is returned, so the caller and this service share the same object.
            return mediaCapability;
        }
    }


    /**
     * The getExtentCapability operation returns the 2 dimensional capabilities of this control.
     *
     * @param control_id The control to be gueried. 
     * @return The extent properties.
     *
     * @exception JxfsException .
     */
    public JxfsPtrExtentCapability getExtentCapability(int control_id)
            throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".getExtendCapability(control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            if (logger.isLogActive(ORIGIN, 80))
                logger.writeLog(this, ORIGIN, 80, subclass + ".getExtendCapability returns:" + extentCapability);
            return extentCapability;
        }
    }


    /**
     * The getFormsConfig operation returns informaton about the current forms
     * configuration.
     *
     * @param control_id The control to be gueried.
     * @return The forms config structure. 
     *
     * @exception JxfsException .
     */
    public JxfsPtrFormsConfig getFormsConfig(int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".getFormsConfig(control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            if (logger.isLogActive(ORIGIN, 80))
                logger.writeLog(this, ORIGIN, 80, subclass + ".getFormsConfig returns:" + formsConfig);
            return formsConfig;
        }
    } // getFormsConfig


    /**
     * The setFormsConfig operation sets the forms configuration.
     *
     * @param control_id The control to be gueried.
     * @param newFormsConfig The new forms information.
     *
     * @exception JxfsException .
     */
    public void setFormsConfig(JxfsPtrFormsConfig newFormsConfig, int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".setFormsConfig(formsConfig:" + newFormsConfig
                + "control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            // The reference is stored as given, so a null config is accepted and later returned by
            // getFormsConfig.
            formsConfig = newFormsConfig;
            if (logger.isLogActive(ORIGIN, 80))
                logger.writeLog(this, ORIGIN, 80, subclass + ".setFormsConfig formsConfig set to:" + formsConfig);
            return;
        }
    }


    /**
     * The getPtrStatus operation returns information about the current status
     * of the device.
     * 
     * @param control_id The control to be gueried.
     * @return The printer status.
     * 
     * @exception JxfsException .
     */
    public JxfsPtrStatus getPtrStatus(int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".getPtrStatus(control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            if (logger.isLogActive(ORIGIN, 80))
                logger.writeLog(this, ORIGIN, 80, subclass + ".getPtrStatus returns:" + printerStatus);
            // printerStatus was built around the mediaStatus, paperStatus and tonerStatus fields,
            // and the same object is returned on every call.
            return printerStatus;
        }
    }


    /**
     * The getWriteFormCapability operation reports the capabilities of this
     * control for the writeForm or printForm operation.
     *
     * @param control_id The control to be gueried.
     * @return The write form capability.
     *
     * @exception JxfsException .
     */
    public JxfsPtrWriteFormCapability getWriteFormCapability(int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".getWriteFormCapability(control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            if (logger.isLogActive(ORIGIN, 80))
                logger.writeLog(this, ORIGIN, 80, subclass + ".getWriteFormCapability returns:" + writeFormCapability);
            return writeFormCapability;
        }
    }


    /**
     * The ctrlMedia performs a media control action. Not supported by this service.
     * 
     * @param mediaControl The desired media action to take place
     * @param control_id The control to be gueried
     * @return This request returns an integer value which can be used in the operation
     * complete event to identify the related request.
     *
     * @exception JxfsException .
     */
    public int ctrlMedia(int mediaControl, int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".ctrlMedia(mediaControl: " + mediaControl
                + "control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            // The operation is unsupported (1022), but this is reported only for a registered,
            // open control. An unopened control gets 1002 instead.
            throw new JxfsException(1022);
        }
    }


    /**
     * The getFormList operation returns a string list of form names. These
     * forms can be used with the writeForm operation. Not supported by this service.
     * 
     * @param control_id The control to be gueried
     * @return This request returns an integer value which can be used in the operation
     * complete event to identify the related request.
     *
     * @exception JxfsException .
     */
    public int getFormList(int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".getFormList(control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            throw new JxfsException(1022);
        }
    }


    /**
     * The mediaExtents operation returns the extents of the media
     * currently loaded in the printer device. Not supported by this service.
     * 
     * @param control_id The control to be gueried. 
     * @return This request returns an integer value which can be used in the operation
     * complete event to identify the related request.
     *
     * @exception JxfsException .
     */
    public int mediaExtents(int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".mediaExtents(control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            throw new JxfsException(1022);
        }
    }


    /**
     * The getMediaList operation returns a string list which contains the names
     * of all the media that are installed in the device. Not supported by this service.
     * 
     * @param control_id The control to be gueried.
     * @return This request returns an integer value which can be used in the operation
     * complete event to identify the related request.
     *
     * @exception JxfsException .
     */
    public int getMediaList(int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".getMediaList(control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            throw new JxfsException(1022);
        }
    }


    /**
     * The printForm operation will cause the indicated form to be printed.
     * Not supported by this service.
     * 
     * @param formName The name of the form to print.         
     * @param mediaName The name of the media on which to superimpose the form.
     * @param fieldWriteData An array of fields to write within the form.
     * @param control_id The control to be gueried.
     * @return This request returns an integer value which can be used in the operation
     * complete event to identify the related request.
     *
     * @exception JxfsException .
     */
    public int printForm(String formName, String mediaName, String[] fieldWriteData, int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".printForm(formName:" + formName + "mediaName:"
                + mediaName + "fieldWriteData:" + fieldWriteData + "control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            throw new JxfsException(1022);
        }
    }


    /**
     * @see com.jxfs.service.IJxfsPrinterService#printRawData
     */
    public int printRawData(byte[] rawData, boolean inputData, int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".printRawData(rawData:" + rawData + "inputData:"
                + inputData + "control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);

            // The data is printed later by printRawDataInternal on the queue. Errors from the
            // device do not throw here; they come back as result 1 in the operation complete event
            // for the returned id.
            PrintRawDataJob printRawDataJob = new PrintRawDataJob(this, rawData, inputData, control_id);
            int identification_id = queue.addJob(printRawDataJob);
            if (logger.isLogActive(ORIGIN, 80))
                logger.writeLog(this, ORIGIN, 80, subclass + ".printRawData returns with identification_id:"
                    + identification_id);
            return identification_id;
        }
    }


    /**
     * @see com.jxfs.service.IJxfsPrinterService#getFieldDescription
     */
    public int getFieldDescription(String[] fieldNames, String formName, int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".getFieldDescription(fieldNames:" + fieldNames
                + "formName:" + formName + "control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            throw new JxfsException(1022);
        }
    }


    /**
     * @see com.jxfs.service.IJxfsPrinterService#getFormDescription
     */
    public int getFormDescription(String formName, int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".getFormDescription(formName:" + formName
                + "control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            throw new JxfsException(1022);
        }
    }


    /**
     * @see com.jxfs.service.IJxfsPrinterService#getMediaDescription
     */
    public int getMediaDescription(String mediaName, int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".getMediaDescription(mediaName:" + mediaName
                + "control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);
            throw new JxfsException(1022);
        }
    }


    /**
     * The reset operation will reset the printer device. This is an
     * asynchronous output method; completion is reported with an
     * operation complete event.
     * 
     * @param control_id .
     * @return This request returns an integer value which can be used in the operation
     * complete event to identify the related request.
     *
     * @exception JxfsException .
     */
    public int resetPrinter(int control_id)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".resetPrinter(control_id:" + control_id + ")");

        checkShutdown(control_id);
        if (!queue.isRegistered(control_id) || isShutdownActive) {
            throw new JxfsException(1001);
        } else {
            if (!queue.isOpen(control_id))
                throw new JxfsException(1002);

            // create a job for resetting the printer
            ResetPrinterJob resetPrinterJob = new ResetPrinterJob(this, control_id);
            // add the reset job to the queue
            int identification_id = queue.addJob(resetPrinterJob);
            if (logger.isLogActive(ORIGIN, 80))
                logger.writeLog(this, ORIGIN, 80, subclass + ".resetPrinter returns with identification_id:"
                    + identification_id);
            return identification_id;
        }
    }


    /**
     * @see com.ibm.landp.device.internal.ptr.ILandpPrinterService#printRawDataInternal
     */
    public synchronized void printRawDataInternal(PrintRawDataJob job, byte[] data, boolean input) {

        Cprb cprb;
        int returnCode = 0;                                 //no errors

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".printRawDataInternal(control_id:" + job.getControlId()
                + ", identification_id:" + job.getIdentificationID() + ")");

        RmtReq rmtReq = (RmtReq) controls.get(new Integer(job.getControlId()));
        // The declared lengths (26 for parameters, 0 for data) are set separately from the
        // buffers. The 1024-byte arrays are larger than any length declared here.
        cprb = new Cprb(landpServer, "OP");                 //Open
        cprb.setQParmLength(26);
        cprb.setQDataLength(0);
        cprb.setRParmLength(26);
        cprb.setRDataLength(0);
        cprb.setQParm(new byte[1024]);
        cprb.setQData(new byte[1024]);
        cprb.setRParm(new byte[1024]);
        cprb.setRData(new byte[1024]);
        rmtReq.setCprb(cprb);

        // Busy is set only after the request has been prepared, so it stays true for the whole
        // exchange, including the CL in the finally block.
        status.setBusy(true);

        try {
            cprb = rmtReq.send();                           //send OP command

            // This reuses the Cprb returned by the OP reply and changes only the function id and
            // query data. The reply and parameter buffers carry over from the OP step. If a send
            // throws, cprb still holds the request that failed, so the error logs below name the
            // failing step (OP, WR or CH).
            cprb.setFunctionID("WR");                       //Write
            // The query length comes from the caller's array, so an empty array sends a WR with no
            // data. A null array throws NullPointerException here. That exception is not one of
            // the LANDP exceptions caught below, so only the finally block's CL runs before it
            // propagates.
            cprb.setQDataLength(data.length);
            cprb.setQData(data);
            rmtReq.setCprb(cprb);
            cprb = rmtReq.send();

            cprb.setFunctionID("CH");
            // The CH step reuses the Cprb that still references the print data. Setting the query
            // length back to 0 keeps that data from being sent a second time.
            cprb.setQDataLength(0);
            rmtReq.setCprb(cprb);
            cprb = rmtReq.send();

        } catch (InvalidCprbException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, 1L,
                    1L, e.getMessage(), "Cprb for " + cprb.getFunctionID()
                    + " call to device is incorrect", null);
            // Any LANDP failure in the sequence is reported as result 1 in the completion event.
            // The specific return code appears only in the error log.
            returnCode = 1;

        } catch (BadRouterRCException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0L, e.getMessage(),
                    cprb.getFunctionID() + " call to device returned a bad router return code "
                    + LandpUtils.rcAsString(e.getReturnCode())
                    + " Check that LANDP device server and supervisor are loaded.", null);
            returnCode = 1;

        } catch (BadServerRCException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0L, e.getMessage(),
                    cprb.getFunctionID() + " call to device returned a bad server return code "
                    + LandpUtils.rcAsString(e.getReturnCode()) + " Refer to PD guide for explanation.",
                    null);
            returnCode = 1;

        } catch (LandpCommunicationException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0L,
                    e.getMessage(), "LANDP Java Manager generated an error. Contact support.", null);
            returnCode = 1;

        } finally {                                         //ending connection to device

            // The CL is sent whether or not OP succeeded, so every path out of the try ends the
            // device session. It is a fresh Cprb, so nothing left over from a failed step is
            // reused.
            cprb = new Cprb(landpServer, "CL");                 //Close

            cprb.setQParmLength(26);
            cprb.setQDataLength(0);
            cprb.setRParmLength(26);
            cprb.setRDataLength(0);
            cprb.setQParm(new byte[1024]);
            cprb.setQData(new byte[1024]);
            cprb.setRParm(new byte[1024]);
            cprb.setRData(new byte[1024]);
            rmtReq.setCprb(cprb);
            try {
                // A failing close is swallowed, so returnCode reflects only the OP, WR and CH
                // sequence.
                cprb = rmtReq.send();
            } catch (LandpException e) {
            } // ignoring this
        }

        // Busy is cleared before the completion event is fired, so a control reacting to the event
        // already sees the device as not busy.
        status.setBusy(false);
        sendOperationComplete(job, returnCode);
        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".printRawDataInternal returns");
    }


    /**
     * Resets the printer
     * 
     * @param job The job that is requesting the reset operation.
     */
    public synchronized void resetPrinterInternal(ResetPrinterJob job) {

        Cprb cprb;
        int returnCode = 0;                                 //0 - no errors

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".resetPrinterInternal(control_id:" + job.getControlId()
                + ", identification_id:" + job.getIdentificationID() + ")");

        status.setBusy(true);

        // Busy is set before the RmtReq is looked up, unlike printRawDataInternal, which sets it
        // after preparing the request.
        RmtReq rmtReq = (RmtReq) controls.get(new Integer(job.getControlId()));
        cprb = new Cprb(landpServer, "OP");                 //Open with reset parameter
        cprb.setQParmLength(26);
        cprb.setQDataLength(0);
        cprb.setRParmLength(26);
        cprb.setRDataLength(0);
        cprb.setQParm("  R".getBytes());
        cprb.setQData(new byte[1024]);
        cprb.setRParm(new byte[1024]);
        cprb.setRData(new byte[1024]);
        rmtReq.setCprb(cprb);
        try {
            cprb = rmtReq.send();
        } catch (InvalidCprbException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, 1L,
                    1L, e.getMessage(), "Cprb for " + cprb.getFunctionID()
                    + " call to device is incorrect", null);
            returnCode = 1;

        } catch (BadRouterRCException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0L, e.getMessage(),
                    cprb.getFunctionID() + " call to device returned a bad router return code "
                    + LandpUtils.rcAsString(e.getReturnCode())
                    + " Check that LANDP device server and supervisor are loaded.", null);
            returnCode = 1;

        } catch (BadServerRCException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0L, e.getMessage(),
                    cprb.getFunctionID() + " call to device returned a bad server return code "
                    + LandpUtils.rcAsString(e.getReturnCode()) + " Refer to PD guide for explanation.",
                    null);
            returnCode = 1;

        } catch (LandpCommunicationException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0L,
                    e.getMessage(), "LANDP Java Manager generated an error. Contact support.", null);
            returnCode = 1;

        } finally {                                         //ending connection to device
            cprb = new Cprb(landpServer, "CL");                 //Close
            cprb.setQParmLength(26);
            cprb.setQDataLength(0);
            cprb.setRParmLength(26);
            cprb.setRDataLength(0);
            cprb.setQParm(new byte[1024]);
            cprb.setQData(new byte[1024]);
            cprb.setRParm(new byte[1024]);
            cprb.setRData(new byte[1024]);
            rmtReq.setCprb(cprb);
            try {
                cprb = rmtReq.send();
            } catch (LandpException e) {
            }       //NOP
        }

        status.setBusy(false);
        sendOperationComplete(job, returnCode);
        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".resetPrinterInternal returns");
    }


    //cancel internal - nothing to cancel here
    public boolean cancelInternal() {
        // The queue cannot interrupt a running job in this service.
        return false;
    }


    //check internal - can't check here
    public boolean checkInternal() {
        return true;
    }


    /**
     * @see com.jxfs.forum.support.IQueueResponse#openInternal
     */
    public synchronized void openInternal(IJxfsServiceJob job)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".openInternal(control_id:" + job.getControlId() + ")");

        // Only the first open touches the device; a later open is counted and completes at once.
        // openCount is raised only after initializePhysically succeeds, so after a failure it stays
        // 0 and the next open tries the physical initialization again.
        if (openCount == 0) {                               // first open ?
            if (initializePhysically(job.getControlId())) { // initialize
                openCount++;
                status.setOpen(true);
                sendOperationComplete(job);
            } else {                                        // can't be opened
                status.setOpen(false);
                // Result 1019 tells the control that the device could not be opened; the open
                // status is cleared so status queries agree.
                sendOperationComplete(job, 1019);
            }
        } else {                                            // already open
            openCount++;
            sendOperationComplete(job);
        }
        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".openInternal returns, openCount is:" + openCount
                + ")");
    }


    /**
     * @see com.jxfs.forum.support.IQueueResponse#closeInternal
     */
    public synchronized void closeInternal(IJxfsServiceJob job)
    throws JxfsException {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".closeInternal(control_id:" + job.getControlId() + ")");

        // only the last close marks the device as closed
        if (openCount == 1)
            status.setOpen(false);
        // openCount is lowered after the status check above, so the device is marked closed only
        // when the count goes from 1 to 0.
        openCount--;
        sendOperationComplete(job);
        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".closeInternal returns, openCount is:" + openCount
                + ")");
    }


    /**
     * @see com.jxfs.forum.support.IQueueResponse#claimInternal
     */
    public synchronized void claimInternal(int control_id) {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".claimInternal(control_id:" + control_id + ")");
    }


    /**
     * @see com.jxfs.forum.support.IQueueResponse#releaseInternal
     */
    public synchronized void releaseInternal(int control_id) {

        if (logger.isLogActive(ORIGIN, 80))
            logger.writeLog(this, ORIGIN, 80, subclass + ".releaseInternal(control_id:" + control_id + ")");
    }


    /**
     * Sends the operation complete event for the given Job.
     * 
     * @param job
     *            The completed job.
     */
    private void sendOperationComplete(IJxfsServiceJob job) {

        OperationCompleteEvent operationCompleteEvent =
        new OperationCompleteEvent(
            this,
            job.getOperationID(),
            job.getIdentificationID(),
            0
        );

        try {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeLog(this, ORIGIN, 82, subclass + ".sendOperationComplete(job: " + job + ")" + operationCompleteEvent
                    + " to  Device Control " + job.getControlId() + "." + " for identification_id "
                    + job.getIdentificationID() + " and operation_id " + job.getOperationID());

            // The event goes only to the control that submitted the job, looked up by the job's
            // control id.
            queue.getControl(job.getControlId()).fireOperationCompleteEvent(operationCompleteEvent);
        } catch (JxfsException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeLog(this, ORIGIN, 82, "Request with operationId " + job.getOperationID()
                    + " and identification_id " + job.getIdentificationID() + " of Device Control " + job.getControlId()
                    + " was canceled in method cancelJob of class QueueControl." + " Event could not be sent!");
        }
    }


    /**
     * Sends the operation complete event for the given Job.
     * 
     * @param job
     *            The completed job.
     * @param result
     *            The return code of the completed operation.
     */
    private void sendOperationComplete(IJxfsServiceJob job, int result) {

        OperationCompleteEvent operationCompleteEvent =
        new OperationCompleteEvent(
            this,
            job.getOperationID(),
            job.getIdentificationID(),
            result
        );

        try {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeLog(this, ORIGIN, 82, subclass + ".sendOperationComplete(job: " + job + ", result: "
                    + result + ")" + operationCompleteEvent + " to  Device Control " + job.getControlId() + "."
                    + " for identification_id " + job.getIdentificationID() + " and operation_id "
                    + job.getOperationID());

            queue.getControl(job.getControlId()).fireOperationCompleteEvent(operationCompleteEvent);
        } catch (JxfsException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeLog(this, ORIGIN, 82, "Request with operationId " + job.getOperationID()
                    + " and identification_id " + job.getIdentificationID() + " of Device Control " + job.getControlId()
                    + " was canceled in method cancelJob of class QueueControl." + " Event could not be sent!");
        }
    }


    /**
     * This opens the LANDP Connection for the control specified by control_id
     * and queries the printer model.
     *
     * @param control_id The control
     * @return True if the printer service may be be opened.
     */
    private boolean initializePhysically(int control_id) {

        boolean retVal = true;
        Cprb cprb;

        RmtReq rmtReq = (RmtReq) controls.get(new Integer(control_id));
        cprb = new Cprb(landpServer, "OP");                 //Open
        cprb.setQParmLength(26);
        cprb.setQDataLength(0);
        cprb.setRParmLength(26);
        cprb.setRDataLength(0);
        cprb.setQParm(new byte[1024]);
        cprb.setQData(new byte[1024]);
        cprb.setRParm(new byte[1024]);
        cprb.setRData(new byte[1024]);
        rmtReq.setCprb(cprb);
        try {
            cprb = rmtReq.send();

            // EC reuses the Cprb returned by OP with a 27-byte reply length, so the byte read
            // below lies inside the declared reply.
            cprb.setFunctionID("EC");
            cprb.setRDataLength(27);
            rmtReq.setCprb(cprb);
            cprb = rmtReq.send();
            // This runs only if both OP and EC succeed. On failure printerModel keeps its earlier
            // value, which is 0 if no open has succeeded before.
            printerModel = cprb.getRData()[7];              //model byte of the EC reply

        } catch (InvalidCprbException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, 1L,
                    1L, e.getMessage(), "Cprb for " + cprb.getFunctionID()
                    + " call to device is incorrect", null);
            retVal = false;

        } catch (BadRouterRCException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0L, e.getMessage(),
                    cprb.getFunctionID() + " call to device returned a bad router return code "
                    + LandpUtils.rcAsString(e.getReturnCode())
                    + " Check that LANDP device server and supervisor are loaded.", null);
            retVal = false;

        } catch (BadServerRCException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0L, e.getMessage(),
                    cprb.getFunctionID() + " call to device returned a bad server return code "
                    + LandpUtils.rcAsString(e.getReturnCode()) + " Refer to PD guide for explanation.",
                    null);
            retVal = false;

        } catch (LandpCommunicationException e) {
            if (logger.isLogActive(ORIGIN, 82))
                logger.writeErrorLog(this, ORIGIN, e.getReturnCode(), 0L,
                    e.getMessage(), "LANDP Java Manager generated an error. Contact support.", null);
            retVal = false;

        } finally {                                         //ending connection to device
            cprb = new Cprb(landpServer, "CL");                 //Close
            cprb.setQParmLength(26);
            cprb.setQDataLength(0);
            cprb.setRParmLength(26);
            cprb.setRDataLength(0);
            cprb.setQParm(new byte[1024]);
            cprb.setQData(new byte[1024]);
            cprb.setRParm(new byte[1024]);
            cprb.setRData(new byte[1024]);
            rmtReq.setCprb(cprb);
            try {
                // A failing close is ignored, so it never turns a successful initialization into a
                // failed open.
                cprb = rmtReq.send();
            } catch (LandpException e) {
            } // ignoring this
        }

        return retVal;
    }
}
