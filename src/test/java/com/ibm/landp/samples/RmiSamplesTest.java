/*
 * Checks the RMI samples against a LANDPRMIServer bound in an RMI registry created inside the test
 * JVM on a free loopback port. The registry and binding are set up once before all tests, after
 * the router has started, and the resulting URL is shared by the tests. The tests reach the server
 * through RMIReq directly and through the FindTimeAppletRMI applet placed in a frame.
 */
package com.ibm.landp.samples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.landp.BadServerRCException;
import com.ibm.landp.Cprb;
import com.ibm.landp.samples.rmi.RMIReq;
import com.ibm.landp.samples.rmi.server.LANDPRMIServer;
import com.ibm.landp.samples.rmi.server.LANDPRMIServer_Stub;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The RMI server bound in a registry of the test JVM, reached through RMIReq and the stub. */
class RmiSamplesTest {

	private static String url;

	@BeforeAll
	static void bindServer() throws Exception {
		TestRouter.start();
		// This property makes exported remote objects advertise the loopback address, so stubs
		// connect back to 127.0.0.1.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		int port;
		// The probe socket finds a free port and is closed before the registry binds that port.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		LocateRegistry.createRegistry(port);
		url = "rmi://127.0.0.1:" + port + "/com.ibm.landp.samples.rmi.server.LANDPRMIServer";
		// rebind replaces any object already bound under that name.
		Naming.rebind(url, new LANDPRMIServer());
	}


	@Test
	void registerSendAndUnregisterThroughTheStub() throws Exception {
		assertTrue(Naming.lookup(url) instanceof LANDPRMIServer_Stub);
		RMIReq req = new RMIReq(url);
		assertTrue(req.register());
		req.setCprb(TestRouter.timeRequest("GMT"));
		Cprb reply = req.send();
		// The GMT reply is milliseconds, and it must lie within a minute of the local clock.
		long ms = Long.parseLong(new String(reply.getRData(), 0, reply.getRepliedDataLength()));
		assertTrue(Math.abs(ms - System.currentTimeMillis()) < 60000, "time " + ms);

		req.setCprb(TestRouter.timeRequest("XYZ"));
		// An unknown zone comes back as a server error carrying the server's return code.
		BadServerRCException bad = assertThrows(BadServerRCException.class, req::send);
		assertEquals(0x1005034, bad.getReturnCode());
		assertTrue(req.unregister());
	}

	@Test
	void unregisterOfAnIdNotRegisteredAnswersFalse() throws Exception {
		// A new RMIReq that never registered answers false when asked to unregister.
		assertFalse(new RMIReq(url).unregister());
	}

	@Test
	void findTimeAppletRMIShowsTheCitysTime() throws Exception {
		FindTimeAppletRMI applet = new FindTimeAppletRMI();
		// The applet's private url field is set by reflection, so the applet reaches this
		// registry.
		Field field = FindTimeAppletRMI.class.getDeclaredField("url");
		field.setAccessible(true);
		field.set(applet, url);
		Frame frame = WebSamplesTest.inFrame(applet);
		((Choice) WebSamplesTest.field(applet, "cityChoice")).select("Sydney");
		// Sydney in the applet's list must show the time of zone AET.
		TestRouter.assertShowsTimeIn("AET", () -> {
			applet.clickedGetTimeButton();
			return ((Label) WebSamplesTest.field(applet, "cityTime")).getText();
		});
		assertEquals("The time in Sydney is:", ((Label) WebSamplesTest.field(applet, "cityLabel")).getText());
		// Getting the time leaves the applet registered, and closing the frame unregisters it and
		// disposes the frame.
		assertTrue((Boolean) WebSamplesTest.field(applet, "registered"));
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertFalse((Boolean) WebSamplesTest.field(applet, "registered"));
		assertFalse(frame.isDisplayable());
	}
}
