package com.ibm.landp.device.internal;

import com.ibm.landp.BadRouterRCException;
import com.ibm.landp.BadServerRCException;
import com.ibm.landp.Cprb;
import com.ibm.landp.InvalidCprbException;
import com.ibm.landp.LandpCommunicationException;
import com.ibm.landp.LandpUtils;
import com.ibm.landp.RmtReq;
import com.jxfs.events.IJxfsEventNotification;
import com.jxfs.events.JxfsException;
import com.jxfs.forum.support.IJxfsServiceJob;
import com.jxfs.forum.support.IQueueResponse;
import com.jxfs.forum.support.QueueControl;
import com.jxfs.general.JxfsConst;
import com.jxfs.general.JxfsLocalDeviceInformation;
import com.jxfs.general.JxfsLogger;
import com.jxfs.general.JxfsStatus;
import com.jxfs.general.JxfsType;
import com.jxfs.general.JxfsVersion;
import com.jxfs.service.IJxfsBaseService;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class implementation of JXFS device service. All implementations of JXFS devices can
 * extend this class.
 */


public abstract class LandpDeviceService		// base JXFS device service
implements	IJxfsBaseService,
			JxfsConst,
			IQueueResponse
{
	/** Copyright String. */
	private static final String copyrightNotice = 
		"5639-I90 (C) Copyright Northwind Systems 1990, 2000 All Rights Reserved. US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems. Licensed Material - Property of Northwind Systems";

	protected String subclass;									// Subclass Name
    protected String landpServer;	  // LANDP Server node
	protected String physicalDeviceDescription;					// Physical Device Description
	protected String physicalDeviceName;						// Physical Device Name
	protected JxfsLocalDeviceInformation localDeviceInfo; // Local Device Information
	protected JxfsVersion version;								// Device Service Version
	protected JxfsStatus status; // Device Status
	/**
	 * ORIGIN and DESCRIPTION are static, so one value is shared by every subclass and instance in
	 * the JVM. Setting it for one service changes it for all of them.
	 */
	protected static String ORIGIN;		// name of the Device Driver
	protected static String DESCRIPTION;					// description of the Device Service
	/**
	 * This maps an Integer control id to the RmtReq registered for it. Hashtable methods are
	 * synchronized.
	 */
	protected Hashtable controls; // Controls
  protected QueueControl queue;			// Queue control
	protected int openCount;									// open count - the number of physical
																// device controls
    protected volatile boolean isShutdownActive = false;
	protected JxfsLogger logger;					//Logging Class 

	/**
	 * The timeout that connectionFailure passes to release.
	 */
	protected final int INTERNAL_TIMEOUT = 2000;	// timeout used for internal release

	/**
	 * Constructor for LandpDeviceService.
	 */
	public LandpDeviceService()
	{
		super();
		// Only controls is created here. logger, ORIGIN, subclass and queue must be set elsewhere
		// before initialize or registerControl runs, because both use them straight away.
		controls = new	Hashtable();
	}

	/**
	 * Sets up the internal information about the device service, e.g.servers, special parameters, etc.
	 * @param localDeviceInformation	local system specific device information for this service
	 * @exception		JxfsException
	 * @see JxfsLocalDeviceInformation
	 * @see JxfsException
	 */
	public void initialize(
		JxfsLocalDeviceInformation localDeviceInformation
		) 
	throws JxfsException
	{
	// The logger is used before anything else in this method, so it must already be assigned.
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + ".initialize(" + 
			"JxfsLocalDeviceInformation: " + localDeviceInformation + ")");

        localDeviceInfo =	localDeviceInformation;	// copy information
		// The server node is read from local device information under the key "landpServer".
		landpServer = (String)localDeviceInfo.getValueForKey("landpServer");
	}

	/**
	 * Method		registerControl
	 * Comment		register a control for this device service
	 * @param device_control_type	specifies type/subtype of device controls
	 * @return		control id
	 * @exception	JxfsException
	 * 				if there is a communication error between device server
	 * 				or control id already in used
	 * @see com.jxfs.events.JxfsException
	 */
	public int registerControl(
			String device_control_type, 
			IJxfsEventNotification event_delegate
			) 
		throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + ".registerControl(" + 
			"device_control_type: " + device_control_type + ")");

		// The queue assigns the control id before any LANDP work. A failure in register or SPV IN
		// below throws JxfsException 1019 after this call.
		int control_id	= queue.registerControl(event_delegate, device_control_type);


		/* Register a Remote REQuest (RmtReq) object with the LANDP Router */
		RmtReq remoteRequest = new RmtReq(1);

		try
		{
		remoteRequest.register();
		}
		catch(LandpCommunicationException e)
		{
		if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
		".registerControl(LandpCommunicationException registering RmtReq : " + 
			e.getReturnCode() + ")");
		throw new JxfsException(1019, e.getReturnCode(), e.getMessage(), e);
		}

		/* Create Command ReQuest Block (Cprb) */
		Cprb cprb = new Cprb("SPV", "IN");
	    // The request and response parameter lengths are both 26 and the data lengths are 0.
	    // deregisterControl and shutdown build SPV EJ with the same sizes.
	    cprb.setQParmLength(26);
	    cprb.setQDataLength(0);
	    cprb.setRParmLength(26);
	 	cprb.setRDataLength(0);

		// Each buffer is 1024 bytes, which is larger than the lengths declared above.
		byte[] queueParameters = new byte[1024];
		cprb.setQParm(queueParameters);

		byte[] queueData = new byte[1024];
		cprb.setQData(queueData);

		byte[] responseParameters = new byte[1024];
		cprb.setRParm(responseParameters);
		byte[] responseData = new byte[1024];
		cprb.setRData(responseData);

		remoteRequest.setCprb(cprb);

		try
		{
		remoteRequest.send();
		}
		catch(InvalidCprbException e)
		{
		if(logger.isLogActive(ORIGIN, 80)) 
			logger.writeLog(this, ORIGIN, 80, subclass + ".registerControl(" + 
				"InvalidCprbException SPV IN)");
		throw new JxfsException(1019, e.getMessage(), e);
		}
		catch(LandpCommunicationException e)
		{
		if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
		".registerControl(LandpCommunicationException SPV IN : " + 
			e.getReturnCode() + ")");
		throw new JxfsException(1019, e.getReturnCode(), e.getMessage(), e);
		}
		catch(BadRouterRCException e)
		{
		if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
		".registerControl(BadRouterRCException SPV IN : " + 
		LandpUtils.rcAsString(e.getReturnCode()) + " " + 
		LandpUtils.rcAsHex(e.getReturnCode()) + ")");
		throw new JxfsException(1019, e.getMessage(), e);
		}
		catch(BadServerRCException e)
		{
		if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
		".registerControl(BadServerRCException SPV IN : " + 
		LandpUtils.rcAsString(e.getReturnCode()) + " " + 
		LandpUtils.rcAsHex(e.getReturnCode()) + ")");
		throw new JxfsException(1019, e.getMessage(), e);
		}

		/* Store reference to remoteRequest, keyed by controlId */
		controls.put(new Integer(control_id), remoteRequest);

	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + ".registerControl(" + 
			"returns control_id: " + control_id + ")");
		return control_id;
	}

	/**
	 * Method deregisterControl
	 * Comment		deregister a control for this device service
	 * @param control_id
	 * @exception	JxfsException
	 * 				invalid control id
	 * @see com.jxfs.events.JxfsException
	 */
	public void deregisterControl(
			int control_id 
			)
		throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + ".deregisterControl(control_id: " + control_id + ")");

		// The entry is removed only after the LANDP traffic. If SPV EJ or unregister throws, this
		// id keeps its remote request, for another deregisterControl or for shutdown to eject.
		RmtReq remoteRequest = (RmtReq)controls.get(new Integer(control_id));

		// An id with no stored remote request skips all LANDP traffic and goes straight to queue
		// deregistration. This covers ids whose registerControl failed after the queue step.
		if(remoteRequest != null)
		{
			/* Create Command ReQuest Block (Cprb) */
			Cprb cprb = new Cprb("SPV", "EJ");
		    cprb.setQParmLength(26);
		    cprb.setQDataLength(0);
		    cprb.setRParmLength(26);
	 		cprb.setRDataLength(0);
	
			byte[] queueParameters = new byte[1024];
			cprb.setQParm(queueParameters);
	
			byte[] queueData = new byte[1024];
			cprb.setQData(queueData);
	
			byte[] responseParameters = new byte[1024];
			cprb.setRParm(responseParameters);
			byte[] responseData = new byte[1024];
			cprb.setRData(responseData);
	
			remoteRequest.setCprb(cprb);

			try
			{
			remoteRequest.send();
			}
			catch(InvalidCprbException e)
			{
			if(logger.isLogActive(ORIGIN, 80)) 
			logger.writeLog(this, ORIGIN, 80, subclass + 
			".deregisterControl(InvalidCprbException SPV EJ)");
			throw new JxfsException(1019, e.getMessage(), e);
			}
			catch(LandpCommunicationException e)
			{
			if(logger.isLogActive(ORIGIN, 80)) 
			logger.writeLog(this, ORIGIN, 80, subclass + 
			".deregisterControl(LandpCommunicationException SPV EJ : " + 
				e.getReturnCode() + ")");
			throw new JxfsException(1019, e.getReturnCode(), e.getMessage(), e);
			}
			catch(BadRouterRCException e)
			{
			if(logger.isLogActive(ORIGIN, 80)) 
			logger.writeLog(this, ORIGIN, 80, subclass + 
			".deregisterControl(BadRouterRCException SPV EJ : " + 
				LandpUtils.rcAsString(e.getReturnCode()) + " " +
				LandpUtils.rcAsHex(e.getReturnCode()) + ")");
			throw new JxfsException(1019, e.getMessage(), e);
			}
			catch(BadServerRCException e)
			{
			if(logger.isLogActive(ORIGIN, 80)) 
			logger.writeLog(this, ORIGIN, 80, subclass + 
			".deregisterControl(BadServerRCException SPV EJ : " + 
				LandpUtils.rcAsString(e.getReturnCode()) + " " +
				LandpUtils.rcAsHex(e.getReturnCode()) + ")");
			throw new JxfsException(1019, e.getMessage(), e);
			}
	
			try
			{
			remoteRequest.unregister();
			}
			catch(LandpCommunicationException e)
			{
			if(logger.isLogActive(ORIGIN, 80)) 
			logger.writeLog(this, ORIGIN, 80, subclass + 
			".deregisterControl(LandpCommunicationException unregistering RmtReq : " + 
				e.getReturnCode() + ")");
			throw new JxfsException(1019, e.getReturnCode(), e.getMessage(), e);
			}
		}
		// This is reached only when there was no stored request or when both SPV EJ and unregister
		// succeeded. Any LANDP exception above is thrown before this line.
		controls.remove(new Integer(control_id));
		queue.deregisterControl(control_id);
	}

	/**
	 * Method connectionFailure
	 * Comment				called to handle connection failure
	 * @param				control_id
	 */
	public void connectionFailure(
		int control_id
		)
	{
	// Cleanup runs in the order release, close, deregister. Each step swallows its JxfsException
	// so the later steps still run when the device was not claimed or not open.
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + ".connectionFailure(control_id: " + control_id + ")");

		// Release the device (if it is claimed) with the specified controlId

		try
		{
			// INTERNAL_TIMEOUT is used here instead of a caller-supplied timeout.
			release(INTERNAL_TIMEOUT, control_id);
		}
		catch(JxfsException e)
		{
		}

		// Close the device (if it is open) with the specified controlId

		try
    {
			close(control_id);
    }
		catch(JxfsException e)
		{
    }

		// Deregister the controlId

		try
		{
			deregisterControl(control_id);
		}
		catch(JxfsException e)
		{
		}
  }

	/**
	 * Method		shutdown
	 * Comment		ejects and unregisters all remote requests of the registered controls
	 * @exception	JxfsException
	 */
	public void shutdown() throws JxfsException
	{
		RmtReq remoteRequest;
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + ".shutdown()");

		// Set before the queue shuts down so that checkShutdown rejects calls from other threads
		// while the remote requests are being ejected. It goes back to false only if the loop and
		// queue shutdown finish without throwing.
		isShutdownActive =	true;
    queue.shutdown(true);

		/* Create Command ReQuest Block (Cprb) */
		Cprb cprb = new Cprb("SPV", "EJ");
	    cprb.setQParmLength(26);
	    cprb.setQDataLength(0);
	    cprb.setRParmLength(26);
	 	cprb.setRDataLength(0);

		byte[] queueParameters = new byte[1024];
		cprb.setQParm(queueParameters);

		byte[] queueData = new byte[1024];
		cprb.setQData(queueData);

		byte[] responseParameters = new byte[1024];
		cprb.setRParm(responseParameters);
		byte[] responseData = new byte[1024];
		cprb.setRData(responseData);

		// Every registered remote request gets SPV EJ and then unregister. Each failure is only
		// logged, so one bad request does not stop the rest. The same Cprb is reused for all of
		// them. Entries are not removed from controls here.
		Enumeration elements = controls.elements();

		while(elements.hasMoreElements())
		{
			remoteRequest = (RmtReq)elements.nextElement();

			remoteRequest.setCprb(cprb);

			try
			{
			remoteRequest.send();
			}
			catch(InvalidCprbException e)
			{
			if(logger.isLogActive(ORIGIN, 80)) 
			logger.writeLog(this, ORIGIN, 80, subclass + 
			".shutdown(InvalidCprbException SPV EJ)");
			}
			catch(LandpCommunicationException e)
			{
			if(logger.isLogActive(ORIGIN, 80)) 
			logger.writeLog(this, ORIGIN, 80, subclass + 
			".shutdown(LandpCommunicationException SPV EJ : " + e.getReturnCode() + ")");
			}
			catch(BadRouterRCException e)
			{
			if(logger.isLogActive(ORIGIN, 80)) 
			logger.writeLog(this, ORIGIN, 80, subclass + 
			".shutdown(BadRouterRCException SPV EJ : " + 
				LandpUtils.rcAsString(e.getReturnCode()) + " " +
				LandpUtils.rcAsHex(e.getReturnCode()) + ")");
			}
			catch(BadServerRCException e)
			{
			if(logger.isLogActive(ORIGIN, 80)) 
			logger.writeLog(this, ORIGIN, 80, subclass + 
			".shutdownControl(BadServerRCException SPV EJ : " + 
				LandpUtils.rcAsString(e.getReturnCode()) + " " +
				LandpUtils.rcAsHex(e.getReturnCode()) + ")");
			}

			try
			{
			remoteRequest.unregister();
			}
			catch(LandpCommunicationException e)
			{
			if(logger.isLogActive(ORIGIN, 80)) 
			logger.writeLog(this, ORIGIN, 80, subclass + 
			".deregisterControl(LandpCommunicationException unregistering RmtReq : " + 
				e.getReturnCode() + ")");
			}
		}
		isShutdownActive =	false;
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + ".shutdown(returns)");
		
		// This comes last because the shutdown log line just above is still written under ORIGIN.
		logger.deregisterModule(ORIGIN);
	}

	/**
	 * Method		getStatus
	 * @param		control_id
	 * @return		status
	 * @exception	JxfsException
	 * @see com.jxfs.general.JxfsStatus
	 * @see com.jxfs.events.JxfsException
	 */
	public JxfsStatus getStatus(int control_id) throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + ".getStatus(control_id: " + control_id + ")");

		checkShutdown(control_id);
		// Returns the shared status object as it is. This class never assigns it, so its content
		// comes from elsewhere.
		return status;
	}

	/**
	 * Method		getDeviceServiceVersion
	 * @param		control_id
	 * @return		device service version
	 * @exception	JxfsException
	 * @see com.jxfs.general.JxfsVersion
	 * @see com.jxfs.events.JxfsException
	 */
	public JxfsVersion getDeviceServiceVersion(int control_id) throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + ".getStatus(control_id: " + control_id + ")");

		checkShutdown(control_id);
		return version;
	}

	/**
	 * Method		getPhysicalDeviceDescription
	 * @param		control_id
	 * @return		physical device description
	 * @exception	JxfsException
	 * @see com.jxfs.events.JxfsException
	 */
	public String getPhysicalDeviceDescription(int control_id)
			throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
			".getPhysicalDeviceDescription(control_id: " + control_id + ")");

		checkShutdown(control_id);
		return physicalDeviceDescription;
	}

	/**
	 * Method		getPhysicalDeviceName
	 * @param		control_id
	 * @return		physical device name
	 * @exception	JxfsException
	 * @see com.jxfs.events.JxfsException
	 */
	public String getPhysicalDeviceName(int control_id) throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
			".getPhysicalDeviceName(control_id: " + control_id + ")");

		checkShutdown(control_id);
		return physicalDeviceName;
	}

	/**
	 * Method		getDeviceFirmwareVersion
	 * @param		control_id
	 * @return		device firmware version
	 * @exception	JxfsException
	 * @see com.jxfs.general.JxfsVersion
	 * @see com.jxfs.events.JxfsException
	 */
	public JxfsVersion getDeviceFirmwareVersion(int control_id)
			throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
			".getDeviceFirmwareVersion(control_id: " + control_id + ")");

		// This always throws 1022 once the shutdown check passes.
		checkShutdown(control_id);
		throw new JxfsException(1022);
	}

	/**
	 * Method		getFirmwareStatus
	 * @param		control_id
	 * @return		status
	 * @exception	JxfsException
	 * @see com.jxfs.events.JxfsException
	 */
	public int getFirmwareStatus(int control_id) throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
			".getFirmwareStatus(control_id: " + control_id + ")");

		checkShutdown(control_id);
		// This is a fixed value that is returned for every control id.
		return 1;
	}

	/**
	 * Method		getRepositoryFirmwareVersion
	 * @param		control_id
	 * @return		repository firmware version
	 * @exception	JxfsException
	 * @see com.jxfs.general.JxfsVersion
	 * @see com.jxfs.events.JxfsException
	 */
	public JxfsVersion getRepositoryFirmwareVersion(int control_id)
			throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
			".getRepositoryFirmwareVersion(control_id: " + control_id + ")");

		checkShutdown(control_id);
		// This always throws 1022 once the shutdown check passes.
		throw new JxfsException(1022);
	}

	/**
	 * Method		updateFirmware
	 * @param		control_id
	 * @return		status
	 * @exception	JxfsException
	 * @see com.jxfs.events.JxfsException
	 */
	public boolean updateFirmware(int control_id) throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
			".updateFirmware(control_id: " + control_id + ")");

		checkShutdown(control_id);
		// This always throws 1022 once the shutdown check passes and never returns a value.
		throw new JxfsException(1022);
	}

	/**
	 * Method		isPowerSaveModeSupported
	 * @param		control_id
	 * @return		the power save mode
	 * @exception	JxfsException
	 * @see com.jxfs.events.JxfsException
	 */
	public boolean isPowerSaveModeSupported(int control_id) throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
			".isPowerSaveModeSupported(control_id: " + control_id + ")");

		checkShutdown(control_id);
		// Power save is always reported as unsupported, whatever the control id.
		return false;
	}

	/**
	 * Method		wakeUpFromPowerSave
	 * @param		control_id
	 * @return		status
	 * @exception	JxfsException
	 * @see com.jxfs.events.JxfsException
	 */
	public int wakeUpFromPowerSave(int control_id) throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + 
			".wakeUpFromPowerSave(control_id: " + control_id + ")");

		checkShutdown(control_id);
		// This is a fixed value. No device call is made.
		return -1;
	}

	/**
	 * Method		directIO
	 * @param		command_id
	 * @param		input_output_buffer
	 * @param		control_id
	 * @return		status
	 * @exception	JxfsException
	 * @see com.jxfs.events.JxfsException
	 */
	public int directIO(
		int command_id, 
		JxfsType input_output_buffer, 
		int control_id
		) 
	throws JxfsException
	{
	if(logger.isLogActive(ORIGIN, 80)) 
		logger.writeLog(this, ORIGIN, 80, subclass + ".directIO(control_id: " + control_id + ")");

		checkShutdown(control_id);
		// This always throws 1022 whatever command_id and buffer are passed.
		throw new JxfsException(1022);
	}

	/**
	 * Method						checkShutdown
	 * Comment						throws if a shutdown is in progress
	 * @param						control_id
	 * @exception					JxfsException
	 * @see com.jxfs.events.JxfsException
	 */
	public void checkShutdown(
		int control_id
		) 
	throws JxfsException
	{
	    // Every per-control getter and operation in this class calls this first. During shutdown
	    // they fail with 1001 instead of returning a value.
	    if(isShutdownActive)
    {
		// This uses log level 82, unlike the level 80 used elsewhere in this class.
		if(logger.isLogActive(ORIGIN, 82)) 
			logger.writeLog(this, ORIGIN, 82, subclass	 + ".checkShutdown(" + 
				"control_id:" + control_id + " command cancelled. Shutdown active.)");
        throw new JxfsException(1001);
    }
	}

	/**
	 * connectionFailure calls release and then close on the failing id, and ignores any
	 * JxfsException they throw.
	 */
	public abstract int open(int control_id) throws JxfsException;

	public abstract int close(int control_id) throws JxfsException;

	public abstract boolean claim(
		int timeout, 
		int controlId
		) 
	throws JxfsException;

	public abstract boolean release(
		int timeout, 
			int control_id
			) 
	throws JxfsException;

	public abstract void cancel(
			int control_id, 
			int request_id 
			)
 throws JxfsException;

 	public abstract void openInternal(IJxfsServiceJob job) throws JxfsException;

 	public abstract void closeInternal(IJxfsServiceJob job) throws JxfsException;

 	public abstract void claimInternal(int controlId);

 	public abstract void releaseInternal(int controlId);

 	public abstract boolean checkInternal();
}
