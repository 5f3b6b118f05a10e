/*
 * Stand-in for the devices behind the LANDP router, which are hardware: the router
 * (LandpRouter) answers their server names itself. They are kept as files in the
 * folder of the system property landp.devices (default "devices"):
 * - PTR…: a 4722 printer; what it prints is appended to NAME.txt.
 * - MSR…: a 47xx magnetic stripe reader; the card in its slot is NAME.card, a text
 *   file with one line per track (an empty line: the track has no data).
 * - PINP47…: a 4778 PIN pad (AR, and functions with the parameter "P") with its own stripe
 *   reader (NAME.card); the keys typed on the pad are NAME.keys, which a read consumes.
 * SPV WM (wait for media) waits for the card, or for the keys of a PIN pad's DR.
 */
package com.ibm.landp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LandpDevices {

	/** The server RC of a device that cannot do what it is asked. */
	static final int DEVICE_ERROR = 0x1005036;
	/** The seconds WM waits when its QPARM names no timeout. */
	static final int DEFAULT_WAIT = 30;

	private final File folder = new File(System.getProperty("landp.devices", "devices"));
	private final Map<String, OutputStream> printers = new HashMap<>();
	private final Map<String, Integer> activeTracks = new HashMap<>();
	private final Map<String, String[]> tracksToWrite = new HashMap<>();

	static boolean serves(String name) {
		return name.startsWith("PTR") || name.startsWith("MSR") || name.startsWith("PINP47");
	}

	synchronized Cprb handle(Cprb request) {
		String name = request.getServerName();
		String function = request.getFunctionID();
		byte[] parm = request.getQParm();
		try {
			if (name.startsWith("PTR")) {
				return printer(request, name, function);
			}
			if (name.startsWith("PINP47") && (function.equals("AR") || parm.length > 0 && parm[0] == 'P')) {
				return pinPad(request, name, function);
			}
			return stripeReader(request, name, function);
		} catch (IOException e) {
			System.err.println(name + " " + function + ": " + e);
			return request.answer(new byte[0], new byte[0], DEVICE_ERROR);
		}
	}

	private Cprb printer(Cprb request, String name, String function) throws IOException {
		switch (function) {
			case "OP":                                          // also the reset, parameter "  R"
				close(name);
				folder.mkdirs();
				printers.put(name, new FileOutputStream(new File(folder, name + ".txt"), true));
				break;
			case "WR":
				printer(name).write(request.getQData());
				break;
			case "CH":
				printer(name).flush();
				break;
			case "CL":
				close(name);
				break;
			case "EC":
				byte[] characteristics = new byte[27];
				characteristics[7] = 0x22;                      // the model byte
				return request.answer(new byte[0], characteristics, 0);
			default:
				return request.answer(new byte[0], new byte[0], LandpServer.FUNCTION_NOT_SUPPORTED);
		}
		return request.answer(new byte[0], new byte[0], 0);
	}

	private OutputStream printer(String name) throws IOException {
		OutputStream out = printers.get(name);
		if (out == null) {
			throw new IOException("the printer is not open");
		}
		return out;
	}

	private void close(String name) throws IOException {
		OutputStream out = printers.remove(name);
		if (out != null) {
			out.close();
		}
	}

	private Cprb stripeReader(Cprb request, String name, String function) throws IOException {
		byte[] reply = new byte[0];
		switch (function) {
			case "EC":
				reply = new byte[24];
				reply[21] = 0x07;                               // tracks 1, 2 and 3 readable
				reply[23] = 0x07;                               // and writable
				break;
			case "OP":
			case "CL":
				break;
			case "KL":
				tracksToWrite.remove(name);
				break;
			case "AT":
				activeTracks.put(name, request.getQParm()[1] & 0x07);
				break;
			case "RD":
				reply = readTracks(card(name), activeTracks.getOrDefault(name, 0));
				break;
			case "WT":
				tracksToWrite.put(name, tracksToWrite(request.getQData()));
				break;
			case "CH":
				writeTracks(name);
				break;
			default:
				return request.answer(new byte[0], new byte[0], LandpServer.FUNCTION_NOT_SUPPORTED);
		}
		return request.answer(new byte[0], reply, 0);
	}

	/** The bit of track 1, 2 or 3 in the track masks: 0x04, 0x02, 0x01. */
	private static int bit(int track) {
		return 0x08 >> track;
	}

	/**
	 * One entry per active track: length (3 + data length), status, format, the data and an end
	 * byte; a track with no data is a status-only entry (length 1) flagged missing (0x80).
	 */
	private static byte[] readTracks(String[] card, int active) {
		List<Byte> reply = new ArrayList<>();
		for (int track = 1; track <= 3; track++) {
			if ((active & bit(track)) == 0) {
				continue;
			}
			byte[] data = card[track - 1].getBytes(StandardCharsets.US_ASCII);
			if (data.length == 0) {
				reply.addAll(Arrays.asList((byte) 1, (byte) (bit(track) | 0x80)));
				continue;
			}
			reply.addAll(Arrays.asList((byte) (data.length + 3), (byte) bit(track), (byte) 0));
			for (byte b : data) {
				reply.add(b);
			}
			reply.add((byte) 0);
		}
		byte[] bytes = new byte[reply.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = reply.get(i);
		}
		return bytes;
	}

	/** The tracks of a WT: entries of length (1 + data length), status and data. */
	private static String[] tracksToWrite(byte[] qData) {
		String[] tracks = new String[3];
		for (int i = 0; i + 1 < qData.length; i += qData[i] + 1) {
			for (int track = 1; track <= 3; track++) {
				if ((qData[i + 1] & bit(track)) != 0) {
					tracks[track - 1] = new String(qData, i + 2, qData[i] - 1, StandardCharsets.US_ASCII);
				}
			}
		}
		return tracks;
	}

	private void writeTracks(String name) throws IOException {
		String[] card = card(name);
		String[] tracks = tracksToWrite.remove(name);
		for (int t = 0; tracks != null && t < 3; t++) {
			if (tracks[t] != null) {
				card[t] = tracks[t];
			}
		}
		Files.write(new File(folder, name + ".card").toPath(), Arrays.asList(card));
	}

	/** The three tracks of the card in the slot. */
	private String[] card(String name) throws IOException {
		File file = new File(folder, name + ".card");
		if (!file.isFile()) {
			throw new IOException("no card in the slot");
		}
		String[] card = {"", "", ""};
		List<String> lines = Files.readAllLines(file.toPath());
		for (int t = 0; t < 3 && t < lines.size(); t++) {
			card[t] = lines.get(t);
		}
		return card;
	}

	private Cprb pinPad(Cprb request, String name, String function) throws IOException {
		byte[] reply = new byte[0];
		switch (function) {
			case "OP":
			case "CL":
			case "AR":
				break;
			case "RD":                                          // the keys typed, consumed
				File keys = new File(folder, name + ".keys");
				if (keys.isFile()) {
					reply = new String(Files.readAllBytes(keys.toPath()), StandardCharsets.US_ASCII).trim()
						.getBytes(StandardCharsets.US_ASCII);
					Files.delete(keys.toPath());
				}
				break;
			default:
				return request.answer(new byte[0], new byte[0], LandpServer.FUNCTION_NOT_SUPPORTED);
		}
		return request.answer(new byte[0], reply, 0);
	}

	/**
	 * SPV WM: waits for the media of the device named in the query data after its two-letter
	 * prefix, up to the timeout in the QPARM ('T', seconds in byte 6); RPARM "ET" on a timeout.
	 */
	Cprb waitForMedia(Cprb request) {
		String qData = new String(request.getQData(), StandardCharsets.US_ASCII).trim();
		String name = qData.substring(2);
		File media = new File(folder, name
			+ (qData.startsWith("DR") && name.startsWith("PINP47") ? ".keys" : ".card"));
		byte[] parm = request.getQParm();
		int seconds = parm.length > 6 && parm[0] == 'T' ? parm[6] : DEFAULT_WAIT;
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (!media.isFile()) {
			if (System.currentTimeMillis() >= deadline) {
				return request.answer("ET".getBytes(StandardCharsets.US_ASCII), new byte[0], 0);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return request.answer(new byte[0], new byte[0], 0);
	}
}
