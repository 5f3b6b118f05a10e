/*
 * Wraps a magnetic stripe track write as a service job, holding the service, the caller's Vector
 * of write data and a control id until execute passes the job and that data to the service's
 * writeInternal. The cancel flag is true until execute clears it, so cancel() reports false from
 * then on.
 */
package com.ibm.landp.device.internal.msd;

import com.jxfs.events.JxfsException;
import com.jxfs.forum.support.IJxfsServiceJob;
import com.jxfs.service.IJxfsMagStripeService;

import java.util.Vector;

public class WriteTracksJob implements IJxfsServiceJob {

    static final public String copyrightNotice = "5639-I90 (C) Copyright Example Corp. 1990, 2000 All Rights Reserved. US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp. Licensed Material - Property of Example Corp";

    private IJxfsMagStripeService service;

    private int control_id;
    private int identification_id;
    private boolean cancel = true;
    private Vector wdata;


    
    /**
     * Fixed code returned by getOperationID, the same for every instance.
     */
    private static final int operation_id = 4008;

    /**
     * Constructor for WriteTracksJob
     */
    public WriteTracksJob(IJxfsMagStripeService service, Vector wdata, int control_id) {
      super();

      this.service = service;
      // Only the reference is kept, so any changes the caller makes to the Vector before execute
      // are what writeInternal receives.
      this.wdata = wdata;
      this.control_id = control_id;
    }

    public void execute() throws JxfsException {
      cancel = false;

      // call internal method
      ((ILandpMagStripeService)service).writeInternal(this, wdata);
    }

    public boolean cancel() {
      return cancel;
    }

    public int getControlId() {
      return control_id;
    }

    public int getOperationID() {
      return operation_id;
    }

    public int getIdentificationID() {
      return identification_id;
    }

    public void setIdentificationID(int id_id) throws JxfsException {
      this.identification_id = id_id;
    }
  }
