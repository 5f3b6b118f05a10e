/*
 * Declares the remote calls of the LANDP RMI server: registerRMI yields an id, which RMIReq treats
 * as failed when it is -1, and sendRMI and unregisterRMI take that id back.
 */
package com.ibm.landp.samples.rmi;

/**
 * LANDPRMIServerI is the remote interface of the LANDP RMI server.
 **/

public interface LANDPRMIServerI extends java.rmi.Remote {

public int registerRMI() throws com.ibm.landp.LandpCommunicationException, java.rmi.RemoteException;

public com.ibm.landp.Cprb sendRMI(int id, com.ibm.landp.Cprb theCprb) 
            throws com.ibm.landp.InvalidCprbException, com.ibm.landp.BadRouterRCException,
                com.ibm.landp.BadServerRCException, com.ibm.landp.LandpCommunicationException,
                 java.rmi.RemoteException;

public boolean unregisterRMI(int id) throws com.ibm.landp.LandpCommunicationException, java.rmi.RemoteException;

}
