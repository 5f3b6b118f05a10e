package com.ibm.landp.samples.rmi;

import com.ibm.landp.BadRouterRCException;
import com.ibm.landp.BadServerRCException;
import com.ibm.landp.Cprb;
import com.ibm.landp.InvalidCprbException;
import com.ibm.landp.LandpCommunicationException;

/**
 * RMIReq handles invocation of the LANDP RMI server.
 * The methods in this class provide users with a simple interface to send
 * Cprb requests through that server.
**/
public class RMIReq {
	
	/**
	 * The server is looked up by name again in every call, so a changed url takes effect on the
	 * next call.
	 */
	private LANDPRMIServerI server;
	public String url;
	/**
	 * Set only by register and passed with every send and unregister; it is 0 until register runs.
	 */
	private int id;
	private Cprb cprb;
	
	/**
	 * Leaves url null; setURL has to be called before register, send or unregister.
	 */
	public RMIReq() {
		super();
		cprb = new Cprb();
	}
	/**
	 * RMIReq contructor - requires an RMI url to be specified for binding
	 */
	public RMIReq(String binding) {
		super();
		url = binding;
		cprb = new Cprb();
	}
	/**
	 * RMIReq contructor - requires an RMI url and a Cprb to be specified
	 */
	public RMIReq(String binding, Cprb aCprb) {
		super();
		url = binding;
		cprb = aCprb;
	}
	/**
	 *	getCprb - returns the Cprb currently associated with this object 
	 */
	public Cprb getCprb() {
		return cprb;
	}
	/**
	 *	register - registers this RMIReq object with the RMI server
	 *	for future Cprb invocations.  Returns true if the server returned a valid id.
	 */
	public boolean register() throws LandpCommunicationException, java.rmi.RemoteException {
		boolean result = false;
		// bind to RMI server
		try {
			// Lookup failures are logged and return false; RemoteException and
			// LandpCommunicationException propagate to the caller.
			server = (LANDPRMIServerI)java.rmi.Naming.lookup(url);
			id = server.registerRMI();
			if (id != -1) {
				result = true;
			}
		} catch (java.net.MalformedURLException e) {
			System.err.println("Error binding to RMI server - bad URL: " + url);
		} catch (java.rmi.NotBoundException e) {
			System.err.println("Error binding to RMI server - could not bind to: " + url);
		}
		return result;
	}
	/**
	 *	send - sends the current Cprb to the RMI server and returns the reply Cprb,
	 *	or null if the server could not be bound
	 */
	public Cprb send() throws InvalidCprbException, BadRouterRCException, BadServerRCException,
				 LandpCommunicationException, java.rmi.RemoteException {
		  
		// bind to RMI server
		try {
			// The id still comes from the earlier registration even if the lookup now reaches a
			// different binding.
			server = (LANDPRMIServerI)java.rmi.Naming.lookup(url);
			return server.sendRMI(id, cprb);
		} catch (java.net.MalformedURLException e) {
			System.err.println("Error binding to RMI server - bad URL: " + url);
		} catch (java.rmi.NotBoundException e) {
			System.err.println("Error binding to RMI server - could not bind to: " + url);
		}
		// Reached only after a lookup failure, so callers get null instead of an exception.
		return null;
	}
	/**
	 *	Associates a Cprb with this RMIReq object
	 */
	public void setCprb(Cprb aCprb) {
		cprb = aCprb;
	}
	/**
	 *	Associates an RMI URL with this RMIReq object
	 */
	public void setURL(String binding) {
		url = binding;
	}
	/**
	 * 	unregister unregisters this RMIReq object from the RMI server
	 */
	public boolean unregister() throws LandpCommunicationException, java.rmi.RemoteException {
		boolean result = false;
		// bind to RMI server
		try {
			server = (LANDPRMIServerI)java.rmi.Naming.lookup(url);
			// Also false when the lookup fails, so a caller cannot tell that apart from the server
			// refusing.
			result = server.unregisterRMI(id);
		} catch (java.net.MalformedURLException e) {
			System.err.println("Error binding to RMI server - bad URL: " + url);
		} catch (java.rmi.NotBoundException e) {
			System.err.println("Error binding to RMI server - could not bind to: " + url);
		}
		return result;
	}
}
