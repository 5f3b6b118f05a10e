/*
 * Internal printer operations the job classes reach by casting their printer service to this type,
 * so any service given to them must implement it.
 */
package com.ibm.landp.device.internal.ptr;

/**
 * LANDPPrinterService PTR-Operations
 * 
 */
public interface ILandpPrinterService {

	final String copyrightNotice = "5639-I90 (C) Copyright Example Corp. 1990, 2000 All Rights Reserved. US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp. Licensed Material - Property of Example Corp.";

	/**
	 * PrintRawDataJob.execute calls this after setting its cancel flag to false, passing itself
	 * in.
	 */
	public void printRawDataInternal(PrintRawDataJob job, byte[] rawData,
			boolean inputData);

	public void resetPrinterInternal(ResetPrinterJob job);

	public boolean cancelInternal();

}
