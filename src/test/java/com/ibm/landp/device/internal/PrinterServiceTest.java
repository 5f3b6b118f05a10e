/*
 * Exercises the 4722 printer device service against the router that TestRouter starts. Each test
 * initializes a fresh service for a named printer device and gets controls through TestControl,
 * which registers them, opens them and waits for operation-complete events by identification id.
 * Print output goes to a file named after the device in the router's device folder, so tests read
 * that file or block it to check results. Each test calls shutdown at its end, so the service's
 * threads and controls do not carry over into the next test.
 */
package com.ibm.landp.device.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.landp.RmtReq;
import com.ibm.landp.device.LandpIBM4722PTR;
import com.ibm.landp.samples.TestRouter;
import com.jxfs.events.JxfsException;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PrinterServiceTest {

	/**
	 * Runs the call, requires it to throw JxfsException at once rather than completing later, and
	 * returns the exception's error code so tests can compare codes directly.
	 */
	private static int failure(org.junit.jupiter.api.function.Executable call) {
		return assertThrows(JxfsException.class, call).getErrorCode();
	}

	@Test
	void printRawDataAppendsToThePrinterAndResetCompletes() throws Exception {
		LandpIBM4722PTR printer = TestControl.initialize(new LandpIBM4722PTR(), "PTRPRINT");
		TestControl control = TestControl.opened(printer);
		// Each print is queued and completes asynchronously, and awaiting its completion by id
		// before sending the next keeps the two writes in order.
		assertEquals(0, control.await(printer.printRawData("first\n".getBytes(), false, control.id)).getResult());
		assertEquals(0, control.await(printer.printRawData("second\n".getBytes(), false, control.id)).getResult());
		assertEquals(0, control.await(printer.resetPrinter(control.id)).getResult());
		// The two prints append rather than overwrite, so after the reset the device file holds
		// both texts in sequence.
		assertEquals("first\nsecond\n", Files.readString(new File(TestRouter.devices(), "PTRPRINT.txt").toPath()));
		printer.shutdown();
	}

	@Test
	void printAndResetCompleteWithOneWhenThePrinterCannotOpen() throws Exception {
		LandpIBM4722PTR printer = TestControl.initialize(new LandpIBM4722PTR(), "PTRFAIL");
		TestControl control = TestControl.opened(printer);
		File output = new File(TestRouter.devices(), "PTRFAIL.txt");
		// A directory under the output file's name makes opening the file for writing fail, so
		// both the print and the reset complete with result 1 instead of throwing.
		output.delete();
		output.mkdir();
		assertEquals(1, control.await(printer.printRawData("lost\n".getBytes(), false, control.id)).getResult());
		assertEquals(1, control.await(printer.resetPrinter(control.id)).getResult());
		printer.shutdown();
	}

	@Test
	void operationsNeedARegisteredAndOpenControl() throws Exception {
		LandpIBM4722PTR printer = TestControl.initialize(new LandpIBM4722PTR(), "PTR4722");
		// Id 99 was never registered, while the closed control is registered but never opened, and
		// the two cases fail with different codes before any job is queued.
		assertEquals(1001, failure(() -> printer.printRawData(new byte[1], false, 99)));
		TestControl closed = new TestControl(printer);
		assertEquals(1002, failure(() -> printer.resetPrinter(closed.id)));
		assertEquals(1002, failure(() -> printer.getPtrStatus(closed.id)));
		printer.shutdown();
	}

	@Test
	void aSecondControlOpensButCannotClaimWhileTheFirstHoldsTheDevice() throws Exception {
		LandpIBM4722PTR printer = TestControl.initialize(new LandpIBM4722PTR(), "PTR4722");
		TestControl first = TestControl.opened(printer);
		TestControl second = new TestControl(printer);
		// The second control can open while the first holds the claim, because only claiming is
		// exclusive.
		assertEquals(0, second.await(printer.open(second.id), 2000).getResult());
		long start = System.currentTimeMillis();
		// A claim that cannot be granted waits out its whole timeout and then returns false, so at
		// least 300 ms pass.
		assertFalse(printer.claim(300, second.id));
		assertTrue(System.currentTimeMillis() - start >= 300);
		// The failed claim leaves the second control with no claim pending.
		assertTrue(printer.getStatus(second.id).toString().contains("claimPending false"));
		// Closing the first control keeps the device open for the second, and the first's release
		// still answers true, which frees the claim for the second.
		first.await(printer.close(first.id));
		assertTrue(printer.getStatus(second.id).toString().contains("open true"));
		assertTrue(printer.release(300, first.id));
		assertTrue(printer.claim(300, second.id));
		printer.shutdown();
	}

	@Test
	void aCancelledJobNeverCompletes() throws Exception {
		LandpIBM4722PTR printer = TestControl.initialize(new LandpIBM4722PTR(), "PTR4722");
		TestControl control = TestControl.opened(printer);
		int running;
		int queued;
		synchronized (printer) {                  // the worker waits in the first job meanwhile
			running = printer.printRawData("kept\n".getBytes(), false, control.id);
			queued = printer.printRawData("cancelled\n".getBytes(), false, control.id);
			// The pause gives the worker time to take the first job and block on the printer's
			// monitor, so the second job is still queued when it is cancelled.
			Thread.sleep(200);
			printer.cancel(queued, control.id);
		}
		assertEquals(0, control.await(running).getResult());
		// The cancelled job sends no event, so await gets nothing with its id within 500 ms and
		// returns null, while the running job still completes with 0.
		assertNull(control.await(queued, 500));
		printer.shutdown();
	}

	@Test
	void shutdownEjectsAndUnregistersEveryControl() throws Exception {
		LandpIBM4722PTR printer = TestControl.initialize(new LandpIBM4722PTR(), "PTR4722");
		TestControl first = TestControl.opened(printer);
		TestControl second = new TestControl(printer);
		// Shutdown covers the opened control and the one that was only registered.
		printer.shutdown();
		// Unregister answering false for both entries shows shutdown already unregistered them,
		// and the first id is then unknown to the service.
		assertFalse(((RmtReq) printer.controls.get(first.id)).unregister());
		assertFalse(((RmtReq) printer.controls.get(second.id)).unregister());
		assertEquals(1001, failure(() -> printer.printRawData(new byte[1], false, first.id)));
	}

	@Test
	void connectionFailureReleasesClosesAndDeregisters() throws Exception {
		LandpIBM4722PTR printer = TestControl.initialize(new LandpIBM4722PTR(), "PTR4722");
		TestControl failed = TestControl.opened(printer);
		// A connection failure drops the failed control's claim at once, so a new control claims
		// with a zero timeout.
		printer.connectionFailure(failed.id);
		assertTrue(printer.claim(0, new TestControl(printer).id));
		// The close runs asynchronously, and polling up to 100 times at 20 ms waits about 2 s at
		// most for openCount to reach 0.
		for (int i = 0; i < 100 && printer.openCount != 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(0, printer.openCount);
		// The failed control is also deregistered, so its id now fails as an unknown id.
		assertEquals(1001, failure(() -> printer.getPtrStatus(failed.id)));
		printer.shutdown();
	}
}
