package com.ibm.landp.device.internal;

import com.ibm.landp.samples.TestRouter;
import com.jxfs.events.IJxfsEventNotification;
import com.jxfs.events.OperationCompleteEvent;
import com.jxfs.general.JxfsLocalDeviceInformation;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A control of a device service, registered and opened as the J/XFS host does it. */
public final class TestControl implements IJxfsEventNotification {

	public final LandpDeviceService service;
	public final int id;
	private final BlockingQueue<OperationCompleteEvent> events = new LinkedBlockingQueue<>();

	public TestControl(LandpDeviceService service) throws Exception {
		this.service = service;
		id = service.registerControl("test", this);
	}

	/** A service initialized for the device of that LANDP server name, with a timeout of 2 s. */
	public static <S extends LandpDeviceService> S initialize(S service, String landpServer) throws Exception {
		TestRouter.start();
		JxfsLocalDeviceInformation info = new JxfsLocalDeviceInformation();
		info.setValueForKey("landpServer", landpServer);
		info.setValueForKey("operationTimeout", "2");
		service.initialize(info);
		return service;
	}

	/** A new control of the service, opened and claimed. */
	public static TestControl opened(LandpDeviceService service) throws Exception {
		TestControl control = new TestControl(service);
		if (control.await(service.open(control.id)).getResult() != 0) {
			throw new IllegalStateException("open failed");
		}
		service.claim(1000, control.id);
		return control;
	}

	public void fireOperationCompleteEvent(OperationCompleteEvent event) {
		events.add(event);
	}

	/** The completion event of that operation, or null when none comes within the timeout. */
	public OperationCompleteEvent await(int identificationId, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		OperationCompleteEvent event;
		do {
			event = events.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		} while (event != null && event.getIdentificationID() != identificationId);
		return event;
	}

	public OperationCompleteEvent await(int identificationId) throws InterruptedException {
		return await(identificationId, 20000);
	}
}
