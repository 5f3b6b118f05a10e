package com.ibm.landp.samples.rmi.server;

import com.ibm.landp.BadRouterRCException;
import com.ibm.landp.BadServerRCException;
import com.ibm.landp.Cprb;
import com.ibm.landp.InvalidCprbException;
import com.ibm.landp.LandpCommunicationException;
import com.ibm.landp.RmtReq;
import com.ibm.landp.samples.rmi.LANDPRMIServerI;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * This class implements the LANDP RMI Server's surfaced interface.
 * 
 */
public class LANDPRMIServer extends UnicastRemoteObject 
	     implements LANDPRMIServerI {
	
	// Unique ID for each client
	int currentID;

	// Table of all the clients for lookup by ID.
	Hashtable clients = new Hashtable();

	// Source of connection IDs handed out to clients.
	private static final SecureRandom idSource = new SecureRandom();

/**
 * Constructs an LANDPRMIServer and exports it.
 * @throws		RemoteException				something went wrong
 */
public LANDPRMIServer() throws RemoteException {
	super();
}
/**
 * Terminates the bootstrap system.
 * @param	Throwable			exception
 * @param	String				message to display
 */
protected static void fallOver(Throwable exception, String message) {
	System.err.println(message);
	exception.printStackTrace();
	System.exit(-1);
}
/**
 * Registers a LANDRMI object with 
 * the LANDP router. If the registration succeeds, a new
 * connection ID is returned, otherwise -1.
 * @return		int					connection ID, or -1 if not registered
 * @throws		LandpCommunicationException		problem communicating with router
 * @throws		RemoteException				something went wrong
 */
public synchronized int registerRMI() throws LandpCommunicationException, RemoteException {
	boolean registered;
	int connectionID = -1;
	RmtReq landpRequest = new RmtReq(1);
	// An exception is thrown if something goes wrong.
	registered = landpRequest.register();
	if (registered) {
	   connectionID = nextConnectionID();
	   clients.put(new Integer(connectionID), landpRequest);
	} 
	return connectionID;
}
/**
 * Surfaces the send method on a landpRequest object, allowing
 * access from remote clients. If the LANDP receiver (router)
 * can be accessed on this system, then the result from the send
 * request is returned. The Cprb is sent to the registered connection
 * and the reply side solicited.
 * @param   	int					connection ID of client
 * @param   	Cprb					the buffer to send
 * @return		Cprb					the replied buffer
 * @throws		InvalidCprbException			had problems with the Cprb
 * @throws		BadRouterRCException		router is not running
 * @throws		BadServerRCException		error has been detected on the server
 * @throws		LandpCommunicationException		problem communicating with router
 * @throws		RemoteException				something went wrong
 */
public Cprb sendRMI(int connectionID, Cprb theBuffer) throws InvalidCprbException, BadRouterRCException, BadServerRCException, LandpCommunicationException, RemoteException {
		RmtReq clientReq = null;
		synchronized (this.clients) {
			clientReq = (RmtReq) this.clients.get(new Integer(connectionID));
		}
		clientReq.setCprb(theBuffer);
		clientReq.send();
		// An exception is thrown if something goes wrong.
		return clientReq.getCprb();
}
/**
 * Unregisters an LANDP functions from 
 * the router. If the LANDP receiver (router) can be 
 * accessed on this system, then the result from the unregister
 * request is returned.
 * @param   	int					connection ID of client
 * @return		boolean					result from request if accessible
 * @throws		LandpCommunicationException		problem communicating with router
 * @throws		RemoteException				something went wrong
 */
public synchronized boolean unregisterRMI(int connectionID) throws LandpCommunicationException, RemoteException {
	boolean unregistered = false;
		
	Integer connectID = new Integer(connectionID);

	if (this.clients.containsKey(connectID)) {
	   RmtReq landpRequest = (RmtReq) this.clients.get(connectID);
		
	   this.clients.remove(connectID); // For garbage collection.
	
	   // An exception is thrown if something goes wrong.
	   unregistered = landpRequest.unregister();
	} 
	// If no connection is found for unregister, it was already unregistered.
	// Note that this does not guarantee the handle is not being 
	// used by another client, as a theoretical client could make up its
	// own handle.
	return unregistered;
}
/**
 * Picks a non-negative connection ID that is not in use.
 * @return		int					new connection ID
 */
private int nextConnectionID() {
	int id;
	do {
	   id = idSource.nextInt(Integer.MAX_VALUE);
	} while (this.clients.containsKey(new Integer(id)));
	return id;
}
}
