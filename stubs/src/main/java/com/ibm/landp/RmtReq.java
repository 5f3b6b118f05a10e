/*
 * Stand-in for the LANDP Java API (com.ibm.landp), which no registry serves: a
 * client's connection to the LANDP router (LandpRouter, at 127.0.0.1 and the port
 * of the system property landp.port), over which it sends its Cprb and gets the
 * server's reply back in it.
 */
package com.ibm.landp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class RmtReq {

	private Cprb cprb;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	/**
	 * @param type the API's request type, which this stand-in does not need
	 */
	public RmtReq(int type) {
	}

	public RmtReq(Cprb cprb, int type) {
		this.cprb = cprb;
	}

	public Cprb getCprb() {
		return cprb;
	}

	public void setCprb(Cprb cprb) {
		this.cprb = cprb;
	}

	/**
	 * Connects to the router.
	 */
	public boolean register() throws LandpCommunicationException {
		try {
			socket = connect();
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeUTF("");                                 // a client, not a server
			out.flush();
			return true;
		} catch (IOException e) {
			socket = null;
			throw new LandpCommunicationException("No LANDP router answers at port "
				+ LandpRouter.port() + ": " + e.getMessage());
		}
	}

	static Socket connect() throws IOException {
		return new Socket(InetAddress.getLoopbackAddress(), LandpRouter.port());
	}

	/**
	 * Sends the Cprb, connecting first if register was not called, and keeps the reply in it.
	 */
	public Cprb send() throws InvalidCprbException, BadRouterRCException, BadServerRCException,
			LandpCommunicationException {
		if (cprb == null || cprb.getServerName() == null || cprb.getServerName().length() == 0) {
			throw new InvalidCprbException("The Cprb names no server");
		}
		if (cprb.getFunctionID() == null || cprb.getFunctionID().length() != 2) {
			throw new InvalidCprbException("Invalid function id: " + cprb.getFunctionID());
		}
		if (socket == null) {
			register();
		}
		int routerRC;
		try {
			cprb.write(out);
			routerRC = in.readInt();
			if (routerRC == 0) {
				cprb.takeReply(Cprb.read(in));
			}
		} catch (IOException e) {
			unregister();
			throw new LandpCommunicationException("Connection to the LANDP router failed: " + e.getMessage());
		}
		if (routerRC != 0) {
			throw new BadRouterRCException("Server " + cprb.getServerName() + " is not loaded", routerRC);
		}
		if (cprb.getServerRC() != 0) {
			throw new BadServerRCException(cprb.getServerName() + " " + cprb.getFunctionID()
				+ " returned " + LandpUtils.rcAsHex(cprb.getServerRC()), cprb.getServerRC());
		}
		return cprb;
	}

	/**
	 * Ends the connection to the router; false when there was none.
	 */
	public boolean unregister() throws LandpCommunicationException {
		if (socket == null) {
			return false;
		}
		try {
			socket.close();
		} catch (IOException e) {
			throw new LandpCommunicationException("Closing the router connection failed: " + e.getMessage());
		} finally {
			socket = null;
		}
		return true;
	}
}
