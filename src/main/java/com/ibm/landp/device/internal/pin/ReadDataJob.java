/*
 * Wraps a PIN pad read-data request as a service job: the constructor records the service, the
 * read mode and a control id, and execute passes the job and that mode to the service's
 * readDataInternal, letting any JxfsException it throws propagate. The cancel flag starts true and
 * is cleared just before that call.
 */
package com.ibm.landp.device.internal.pin;

import com.jxfs.control.pin.JxfsPINReadMode;
import com.jxfs.events.JxfsException;
import com.jxfs.forum.support.IJxfsServiceJob;
import com.jxfs.service.IJxfsPINKeypadService;

public class ReadDataJob implements IJxfsServiceJob {

    static final private String copyrightNotice = "5639-I90 (C) Copyright Example Corp. 1990, 2000 All Rights Reserved. US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp. Licensed Material - Property of Example Corp";

    private IJxfsPINKeypadService service;

    private int control_id;
    /**
     * Zero until setIdentificationID is called.
     */
    private int identification_id;
    private boolean cancel = true;
    private JxfsPINReadMode readMode;


    
    private static final int operation_id = 5083;

    /**
     * Constructor for ReadDataJob
     */
    public ReadDataJob(IJxfsPINKeypadService service, JxfsPINReadMode readMode,
        int control_id) {
      super();

      this.service = service;
      this.readMode = readMode;
      this.control_id = control_id;
    }

    public void execute() throws JxfsException {
      cancel = false;

      // call internal method
      ((ILandpPINPadService) service).readDataInternal(this, readMode);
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
