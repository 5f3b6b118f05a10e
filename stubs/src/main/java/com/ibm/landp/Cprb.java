/*
 * Stand-in for the LANDP Java API (com.ibm.landp), which no registry serves: the
 * request block a client sends to a LANDP server through the router, and the reply
 * that comes back in it. It crosses RMI and the proxy servlet, so it holds only
 * strings, ints and byte arrays.
 */
package com.ibm.landp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

public class Cprb implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serverName;
	private String functionID;
	private int qParmLength;
	private int qDataLength;
	private int rParmLength;
	private int rDataLength;
	private byte[] qParm;
	private byte[] qData;
	private byte[] rParm;
	private byte[] rData;
	int repliedParmLength;
	int repliedDataLength;
	int serverRC;

	public Cprb() {
	}

	public Cprb(String serverName, String functionID) {
		this.serverName = serverName;
		this.functionID = functionID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getFunctionID() {
		return functionID;
	}

	public void setFunctionID(String functionID) {
		this.functionID = functionID;
	}

	public int getQParmLength() {
		return qParmLength;
	}

	public void setQParmLength(int length) {
		qParmLength = length;
	}

	public void setQDataLength(int length) {
		qDataLength = length;
	}

	public void setRParmLength(int length) {
		rParmLength = length;
	}

	public void setRDataLength(int length) {
		rDataLength = length;
	}

	public byte[] getQParm() {
		return qParm;
	}

	public void setQParm(byte[] qParm) {
		this.qParm = qParm;
	}

	public byte[] getQData() {
		return qData;
	}

	public void setQData(byte[] qData) {
		this.qData = qData;
	}

	public byte[] getRParm() {
		return rParm;
	}

	public void setRParm(byte[] rParm) {
		this.rParm = rParm;
	}

	public byte[] getRData() {
		return rData;
	}

	public void setRData(byte[] rData) {
		this.rData = rData;
	}

	public int getRepliedDataLength() {
		return repliedDataLength;
	}

	public int getServerRC() {
		return serverRC;
	}

	/**
	 * Sets the reply of a server into this block; the replied lengths are those of the areas.
	 */
	Cprb answer(byte[] parm, byte[] data, int rc) {
		rParm = parm;
		rData = data;
		repliedParmLength = parm.length;
		repliedDataLength = data.length;
		serverRC = rc;
		return this;
	}

	/**
	 * Takes a reply that came back for this block: the areas are copied into this block's
	 * own reply buffers where they fit, the replied lengths and the server RC are set. The
	 * reply data is cut to this block's reply data length, as the router does.
	 */
	void takeReply(Cprb reply) {
		repliedParmLength = reply.repliedParmLength;
		repliedDataLength = Math.min(reply.repliedDataLength, rDataLength);
		rParm = fill(rParm, reply.rParm);
		rData = fill(rData, Arrays.copyOf(reply.rData, repliedDataLength));
		serverRC = reply.serverRC;
	}

	private static byte[] fill(byte[] area, byte[] replied) {
		if (area == null || area.length < replied.length) {
			return replied;
		}
		System.arraycopy(replied, 0, area, 0, replied.length);
		return area;
	}

	/**
	 * Writes the block to the router's connection: each area only up to its length.
	 */
	void write(DataOutputStream out) throws IOException {
		out.writeUTF(serverName == null ? "" : serverName);
		out.writeUTF(functionID == null ? "" : functionID);
		writeArea(out, qParm, qParmLength);
		writeArea(out, qData, qDataLength);
		writeArea(out, rParm, repliedParmLength);
		writeArea(out, rData, repliedDataLength);
		out.writeInt(serverRC);
		out.flush();
	}

	static Cprb read(DataInputStream in) throws IOException {
		Cprb cprb = new Cprb(in.readUTF(), in.readUTF());
		cprb.qParm = readArea(in);
		cprb.qParmLength = cprb.qParm.length;
		cprb.qData = readArea(in);
		cprb.qDataLength = cprb.qData.length;
		cprb.answer(readArea(in), readArea(in), in.readInt());
		return cprb;
	}

	private static void writeArea(DataOutputStream out, byte[] area, int length) throws IOException {
		int n = area == null ? 0 : Math.max(0, Math.min(length, area.length));
		out.writeInt(n);
		out.write(area == null ? new byte[0] : area, 0, n);
	}

	private static byte[] readArea(DataInputStream in) throws IOException {
		byte[] area = new byte[in.readInt()];
		in.readFully(area);
		return area;
	}
}
