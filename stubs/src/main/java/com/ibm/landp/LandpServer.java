/*
 * Stand-in for the LANDP Java API (com.ibm.landp), which no registry serves: the
 * base of a LANDP server written in Java. Constructing it registers the server
 * with the router (LandpRouter) under its class name and serves the requests the
 * router hands on, one at a time, until the process ends.
 */
package com.ibm.landp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

public abstract class LandpServer {

	/** The server RC of a request whose function checkFunction does not take. */
	public static final int FUNCTION_NOT_SUPPORTED = 0x1005030;

	/** The server RC of the reply; the subclass sets it while serving a request. */
	protected int server_error;

	private Cprb request;
	private byte[] rData;
	private int repliedDataLength;

	public LandpServer() {
		String name = getClass().getName();
		DataInputStream in;
		DataOutputStream out;
		try {
			Socket socket = RmtReq.connect();
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeUTF(name);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(name + " cannot register with the LANDP router at port "
				+ LandpRouter.port(), e);
		}
		new Thread(() -> serve(in, out), name).start();
	}

	private void serve(DataInputStream in, DataOutputStream out) {
		try {
			while (true) {
				request = Cprb.read(in);
				server_error = 0;
				rData = new byte[0];
				repliedDataLength = 0;
				int rc = checkFunction() ? server_error : FUNCTION_NOT_SUPPORTED;
				byte[] data = Arrays.copyOf(rData, Math.min(rData.length, repliedDataLength));
				request.answer(new byte[0], data, rc).write(out);
			}
		} catch (IOException e) {
			System.err.println(getClass().getName() + ": the connection to the LANDP router ended");
		}
	}

	/**
	 * Serves the current request; false when its function is not one of this server's.
	 */
	public abstract boolean checkFunction();

	public String getFunctionID() {
		return request.getFunctionID();
	}

	public byte[] getQParm() {
		return request.getQParm();
	}

	public int getQParmLength() {
		return request.getQParmLength();
	}

	public byte[] getQData() {
		return request.getQData();
	}

	public void setRData(byte[] rData) {
		this.rData = rData;
	}

	/** This stand-in's servers reply no parameter area, so the length has nothing to bound. */
	public void setRepliedParmLength(int length) {
	}

	public void setRepliedDataLength(int length) {
		repliedDataLength = length;
	}
}
