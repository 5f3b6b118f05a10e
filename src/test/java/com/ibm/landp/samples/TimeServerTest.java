/*
 * Calls the time server through the router that TestRouter starts once for the class. It covers a
 * direct GT request, requests refused by the server or by the router, and the FindTime console
 * sample fed its choice on standard input.
 */
package com.ibm.landp.samples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.landp.BadRouterRCException;
import com.ibm.landp.BadServerRCException;
import com.ibm.landp.Cprb;
import com.ibm.landp.LandpRouter;
import com.ibm.landp.RmtReq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TimeServerTest {

	@BeforeAll
	static void startRouter() throws Exception {
		TestRouter.start();
	}

	@Test
	void getTimeAnswersTheZonesTimeAsMilliseconds() throws Exception {
		long before = System.currentTimeMillis();
		Cprb reply = TestRouter.getTime("AET");
		// The reply is the zone's local time as milliseconds, that is, the clock plus the zone's
		// offset.
		long ms = Long.parseLong(new String(reply.getRData(), 0, reply.getRepliedDataLength()));
		// Subtracting the offset taken at the start must land between the two clock readings.
		long shifted = ms - TimeZone.getTimeZone("AET").getOffset(before);
		assertTrue(shifted >= before && shifted <= System.currentTimeMillis(), "time " + ms);
		assertEquals(0, reply.getServerRC());
	}

	@Test
	void shortQParmAndUnknownZoneAreServerErrors() {
		// A zone of two characters and an unknown zone of three are both refused by the server,
		// each with its own return code.
		BadServerRCException shortParm = assertThrows(BadServerRCException.class, () -> TestRouter.getTime("GM"));
		assertEquals(0x1005032, shortParm.getReturnCode());
		BadServerRCException unknown = assertThrows(BadServerRCException.class, () -> TestRouter.getTime("XYZ"));
		assertEquals(0x1005034, unknown.getReturnCode());
	}

	@Test
	void requestToAServerNotLoadedIsARouterError() {
		Cprb cprb = new Cprb("NOSRV", "GT");
		cprb.setQParm("GMT".getBytes());
		cprb.setQParmLength(3);
		// With no server of that name loaded, the router itself refuses the request, so the
		// exception is the router's one carrying SERVER_NOT_LOADED.
		BadRouterRCException e = assertThrows(BadRouterRCException.class, () -> new RmtReq(cprb, 0).send());
		assertEquals(LandpRouter.SERVER_NOT_LOADED, e.getReturnCode());
	}

	@Test
	void findTimePrintsTheChosenCitysTime() throws Exception {
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Input 3 chooses London from the sample's menu, as the final assertion checks.
		System.setIn(new ByteArrayInputStream("3\n".getBytes()));
		System.setOut(new PrintStream(printed, true));
		// Standard input and output are restored in a finally inside the sample call, so a failing
		// sample does not leave them redirected.
		TestRouter.assertShowsTimeIn("GMT", () -> {
			try {
				FindTime.main(new String[0]);
			} finally {
				System.setIn(stdin);
				System.setOut(stdout);
			}
			return printed.toString();
		});
		assertTrue(printed.toString().contains("The time in London is "), printed.toString());
	}
}
