/*
 * Declares the internal callbacks that magnetic stripe track jobs invoke when they run, passing
 * themselves plus the tracks to read or the data to write.
 */
package com.ibm.landp.device.internal.msd;

import com.jxfs.control.msd.JxfsMSDTrackSelection;

import java.util.Vector;

public interface ILandpMagStripeService {
  static final String copyrightNotice = "5639-I90 (C) Copyright Example Corp. 1990, 2000 All Rights Reserved. US Government Users Restricted Rights. Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp. Licensed Material - Property of Example Corp";

  void writeInternal(WriteTracksJob r, Vector wdata);
  
  void readInternal(ReadTracksJob r, JxfsMSDTrackSelection tracksToRead);
}
