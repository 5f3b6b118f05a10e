/*
 * Stand-in for the LANDP router, which no registry serves: one small program that
 * listens on 127.0.0.1 at the port of the system property landp.port (default
 * 5454). Clients (RmtReq) send Cprbs; servers (LandpServer) register under their
 * name; each request goes to the server of its name. The router answers the
 * supervisor SPV itself (IN, EJ, WM) and stands in for the devices (LandpDevices).
 */
package com.ibm.landp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LandpRouter {

	/** The router RC of a request to a server that is not loaded. */
	public static final int SERVER_NOT_LOADED = 0x4E4C;

	private final Map<String, ServerLink> servers = new ConcurrentHashMap<>();
	private final LandpDevices devices = new LandpDevices();

	static int port() {
		return Integer.getInteger("landp.port", 5454);
	}

	public static void main(String[] args) throws IOException {
		ServerSocket listener = new ServerSocket(port(), 50, InetAddress.getLoopbackAddress());
		System.out.println("LANDP router listening on 127.0.0.1:" + port());
		LandpRouter router = new LandpRouter();
		while (true) {
			Socket socket = listener.accept();
			new Thread(() -> router.connection(socket)).start();
		}
	}

	private void connection(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			String name = in.readUTF();
			if (name.length() > 0) {                          // a server registers
				servers.put(name, new ServerLink(in, out));
				System.out.println("Server " + name + " registered");
				return;
			}
			while (true) {
				Cprb reply = route(Cprb.read(in));
				if (reply == null) {
					out.writeInt(SERVER_NOT_LOADED);
					out.flush();
				} else {
					out.writeInt(0);
					reply.write(out);
				}
			}
		} catch (EOFException e) {
			// the client unregistered
		} catch (IOException e) {
			System.err.println("Router connection failed: " + e);
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Answers a request, or null when no server of its name is loaded.
	 */
	private Cprb route(Cprb request) {
		String name = request.getServerName();
		if (name.equals("SPV")) {
			return supervisor(request);
		}
		if (LandpDevices.serves(name)) {
			return devices.handle(request);
		}
		ServerLink server = servers.get(name);
		if (server == null) {
			return null;
		}
		try {
			return server.call(request);
		} catch (IOException e) {
			servers.remove(name, server);
			System.out.println("Server " + name + " is gone");
			return null;
		}
	}

	private Cprb supervisor(Cprb request) {
		String function = request.getFunctionID();
		if (function.equals("WM")) {
			return devices.waitForMedia(request);
		}
		int rc = function.equals("IN") || function.equals("EJ") ? 0 : LandpServer.FUNCTION_NOT_SUPPORTED;
		System.out.println("SPV " + function);
		return request.answer(new byte[0], new byte[0], rc);
	}

	/** A registered server's connection, which serves one request at a time. */
	private static class ServerLink {
		private final DataInputStream in;
		private final DataOutputStream out;

		ServerLink(DataInputStream in, DataOutputStream out) {
			this.in = in;
			this.out = out;
		}

		synchronized Cprb call(Cprb request) throws IOException {
			request.write(out);
			return Cprb.read(in);
		}
	}
}
