package com.ibm.landp.samples;

import com.ibm.landp.BadRouterRCException;
import com.ibm.landp.Cprb;
import com.ibm.landp.LandpRouter;
import com.ibm.landp.RmtReq;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Starts the router on a free loopback port and TIMESRV by its main, once for the test JVM. */
public final class TestRouter {

	private static boolean started;
	private static File devices;

	/** The router's device folder. */
	public static File devices() throws Exception {
		start();
		return devices;
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		try (ServerSocket probe = new ServerSocket(0)) {
			System.setProperty("landp.port", Integer.toString(probe.getLocalPort()));
		}
		devices = Files.createTempDirectory("landp-devices").toFile();
		System.setProperty("landp.devices", devices.getPath());
		Thread router = new Thread(() -> {
			try {
				LandpRouter.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		router.setDaemon(true);
		router.start();
		for (int i = 0; ; i++) {
			try {
				new RmtReq(new Cprb("SPV", "IN"), 0).send();
				break;
			} catch (Exception e) {
				if (i == 100) throw e;
				Thread.sleep(50);
			}
		}
		Class.forName("TIMESRV").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		for (int i = 0; ; i++) {
			try {
				getTime("GMT");
				break;
			} catch (BadRouterRCException e) {
				if (i == 100) throw e;
				Thread.sleep(50);
			}
		}
		started = true;
	}

	/** A GT request to TIMESRV for the zone, as the samples build it. */
	public static Cprb timeRequest(String zone) {
		Cprb cprb = new Cprb("TIMESRV", "GT");
		cprb.setQParmLength(26);
		cprb.setRDataLength(13);
		cprb.setQParm(zone.getBytes());
		cprb.setRData(new byte[1024]);
		return cprb;
	}

	/** The time now in the zone as the samples show it, e.g. "4:10 PM on December 17, 2026". */
	private static String shownTime(String zone) {
		DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
		DateFormat date = DateFormat.getDateInstance(DateFormat.LONG);
		time.setTimeZone(TimeZone.getTimeZone(zone));
		date.setTimeZone(TimeZone.getTimeZone(zone));
		Date now = new Date();
		return time.format(now) + " on " + date.format(now);
	}

	/** Runs a sample with Los Angeles as the local zone; the text it gives must show the zone's time now. */
	public static void assertShowsTimeIn(String zone, Callable<String> sample) throws Exception {
		TimeZone local = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		try {
			String before = shownTime(zone);
			String shown = sample.call();
			assertTrue(shown.contains(before) || shown.contains(shownTime(zone)), shown + " shows no " + before);
		} finally {
			TimeZone.setDefault(local);
		}
	}

	/** Sends GT to TIMESRV and returns the reply. */
	public static Cprb getTime(String zone) throws Exception {
		RmtReq rr = new RmtReq(timeRequest(zone), 0);
		try {
			return rr.send();
		} finally {
			rr.unregister();
		}
	}
}
