/*
 * Declares the internal callback a PIN pad read-data job invokes when executed, receiving the job
 * itself and the read mode it was created with.
 */
package com.ibm.landp.device.internal.pin;

import com.jxfs.control.pin.JxfsPINReadMode;
import com.jxfs.events.JxfsException;

public interface ILandpPINPadService {
  static final String copyrightNotice = "5639-I90 (C) Copyright Example Corp. 1990, 2000 All Rights Reserved. US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp. Licensed Material - Property of Example Corp";

  void readDataInternal(ReadDataJob r, JxfsPINReadMode readMode) throws JxfsException;
}
