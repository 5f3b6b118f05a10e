/*
 * Runs the web samples in an embedded Jetty that serves src/main/webapp on a loopback port picked
 * by the system. Jetty is started once after the router and stopped after all tests. Tests call
 * FindTimeServlet over HTTP, send requests through ProxyRequest to LANDPProxyServlet, and drive
 * FindTimeApplet in a frame against that proxy. The two static helpers, which set an applet up in
 * a frame and read private fields, are shared with RmiSamplesTest.
 */
package com.ibm.landp.samples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.landp.BadServerRCException;
import com.ibm.landp.Cprb;
import com.ibm.landp.LandpCommunicationException;
import com.ibm.landp.samples.servlet.ProxyRequest;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The servlets as web.xml maps them, in an embedded Jetty on a free port. */
class WebSamplesTest {

	private static Server jetty;
	private static String base;

	@BeforeAll
	static void startJetty() throws Exception {
		TestRouter.start();
		// Port 0 lets the system choose a free port, and the real port is read back from the first
		// connector after start.
		jetty = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		// Parent loader priority makes the webapp take classes from the test JVM's class path
		// first, so it shares the classes the tests already use.
		app.setParentLoaderPriority(true);
		jetty.setHandler(app);
		jetty.start();
		base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	@AfterAll
	static void stopJetty() throws Exception {
		jetty.stop();
	}

	private static HttpResponse<String> get(HttpClient client, String query) throws Exception {
		// Every call goes to FindTimeServlet with the given query appended as it is.
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/servlet/FindTimeServlet?" + query)).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void findTimeServletAnswersTheTimeThenLogsOut() throws Exception {
		// The cookie manager keeps the cookies the servlet sets and sends them with later
		// requests, as a browser would.
		HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		assertEquals(200, get(browser, "").statusCode());                  // the first visit names no operation
		TestRouter.assertShowsTimeIn("AET", () -> {
			HttpResponse<String> time = get(browser, "operation=GETTIME&city=SYD");
			assertEquals(200, time.statusCode());
			assertTrue(time.body().contains("The time in Sydney is "), time.body());
			return time.body();
		});
		HttpResponse<String> logout = get(browser, "operation=LOGOUT");
		assertTrue(logout.body().contains("Goodbye!"), logout.body());
	}

	@Test
	void findTimeServletRefusesAnUnknownCity() throws Exception {
		// An unknown city code answers HTTP 500 with the message in the body, and a plain client
		// with no cookies is enough.
		HttpResponse<String> response = get(HttpClient.newHttpClient(), "operation=GETTIME&city=XX");
		assertEquals(500, response.statusCode());
		assertTrue(response.body().contains("Unknown city: XX"));
	}


	@Test
	void proxyServletRegistersSendsAndUnregisters() throws Exception {
		ProxyRequest proxy = new ProxyRequest(new URL(base + "/servlet/LANDPProxyServlet"));
		assertTrue(proxy.register());
		proxy.setCprb(TestRouter.timeRequest("ECT"));
		Cprb reply = proxy.send();
		long ms = Long.parseLong(new String(reply.getRData(), 0, reply.getRepliedDataLength()));
		// The ECT reply must be one hour (3600000 ms) ahead of the clock, within a minute.
		assertTrue(Math.abs(ms - 3600000 - System.currentTimeMillis()) < 60000, "time " + ms);

		proxy.setCprb(TestRouter.timeRequest("XYZ"));
		assertThrows(BadServerRCException.class, proxy::send);

		assertTrue(proxy.unregister());
		proxy.setCprb(TestRouter.timeRequest("ECT"));
		// After unregister, a send through the same proxy fails with a communication error whose
		// message says the request is not recognized.
		LandpCommunicationException unknown = assertThrows(LandpCommunicationException.class, proxy::send);
		assertTrue(unknown.getMessage().contains("not recognized"), unknown.getMessage());
	}

	@Test
	void findTimeAppletShowsTheCitysTimeThroughTheProxy() throws Exception {
		FindTimeApplet applet = new FindTimeApplet();
		Field url = FindTimeApplet.class.getDeclaredField("url");
		url.setAccessible(true);
		// The applet's private url is pointed at this server's proxy servlet.
		url.set(applet, new URL(base + "/servlet/LANDPProxyServlet"));
		Frame frame = inFrame(applet);
		applet.clickedLogoutButton();                                      // Finish before Get Time
		((Choice) field(applet, "cityChoice")).select("Berlin");
		TestRouter.assertShowsTimeIn("ECT", () -> {
			applet.clickedGetTimeButton();
			return ((Label) field(applet, "cityTime")).getText();
		});
		assertEquals("The time in Berlin is:", ((Label) field(applet, "cityLabel")).getText());
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		// Closing the frame leaves the applet unregistered and the frame disposed.
		assertFalse((Boolean) field(applet, "registered"));
		assertFalse(frame.isDisplayable());
	}

	/** The applet initialized in a frame that it listens to, as its main sets it up. */
	static Frame inFrame(java.applet.Applet applet) {
		Frame frame = new Frame();
		// The applet is added as the frame's window listener, so closing the frame reaches the
		// applet's window handling.
		frame.addWindowListener((java.awt.event.WindowListener) applet);
		frame.add("Center", applet);
		// init runs before pack, so the components it adds are laid out.
		applet.init();
		frame.pack();
		return frame;
	}

	/**
	 * Reads a field declared by the object's own class, not by its superclasses, with access
	 * checks turned off so private fields can be read.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
