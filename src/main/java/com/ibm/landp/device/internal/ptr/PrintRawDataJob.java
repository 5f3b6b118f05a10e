package com.ibm.landp.device.internal.ptr;

import com.jxfs.events.JxfsException;
import com.jxfs.forum.support.IJxfsServiceJob;
import com.jxfs.service.IJxfsPrinterService;

 /**
 * LANDPPrinterService PrintRawData Operation.
 * 
 */
public class PrintRawDataJob implements IJxfsServiceJob {

	private final static String copyrightNotice = "5639-I90 (C) Copyright Example Corp. 1990, 2000 All Rights Reserved. US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp. Licensed Material - Property of Example Corp.";

	private IJxfsPrinterService service;

	private int control_id;

	/**
	 * Stays 0 until setIdentificationID is called.
	 */
	private int identification_id;

	/**
	 * Starts true and is cleared only by execute, so cancel() reports true for a job that has not
	 * run yet.
	 */
	private boolean cancel = true;

	private byte[] rawData;

	private boolean inputData;

	/**
	 * The same for every raw-data job and different from the ResetPrinterJob value.
	 */
	private static final int operation_id = 3086;

	/**
	 * Constructor.
	 * 
	 * @param service
	 *            The PrinterService
	 * @param _rawData
	 *            The raw data to print
	 * @param _inputData
	 *            Is input data needed
	 * @param control_id
	 *            An unique id to identify the control
	 */
	public PrintRawDataJob(IJxfsPrinterService service, byte[] _rawData,
			boolean _inputData, int control_id) {

		this.service = service;
		// The array reference is kept without copying, so changes the caller makes before execute
		// are printed.
		this.rawData = _rawData;
		this.inputData = _inputData;
		this.control_id = control_id;
	}

	/**
	 * 
	 * Execute the job on the service.
	 */
	public void execute() throws JxfsException {

		// Cleared before the call so that cancel() returns false while printRawDataInternal runs.
		// The cast throws ClassCastException if the service does not implement
		// ILandpPrinterService.
		this.cancel = false;
		((ILandpPrinterService) this.service).printRawDataInternal(this,
				this.rawData, this.inputData);
	}

	/**
	 * Flag for the serviceprovider to check for cancellation of the task.
	 * 
	 */
	public boolean cancel() {
		return(cancel);};

	/**
	 * Returns the control ID.
	 * 
	 */
	public int getControlId() {
		return(control_id);};

	/**
	 * Returns the operation ID of the task.
	 * 
	 */

	public int getOperationID() {
		return(operation_id);};

	/**
	 * Returns the task ID.
	 * 
	 */
	public int getIdentificationID() {
		return(identification_id);};

	/**
	 * Sets the task ID.
	 * 
	 * @param taskID
	 *            The setted task ID.
	 */
	public void setIdentificationID(int taskID) throws JxfsException {
		this.identification_id = taskID;
	}
}
