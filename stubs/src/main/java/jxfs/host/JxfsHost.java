/*
 * Stand-in for a J/XFS device manager and its application, which no registry
 * serves: an example program that does with a device service what they do. It
 * creates the service named by its class, initializes it (landpServer, and
 * operationTimeout from the system property jxfs.operationTimeout, default 30),
 * registers a control whose delegate prints each completion event, opens, claims,
 * runs the operation named on the command line, waits for its event, releases,
 * closes, deregisters and shuts the service down.
 *
 * java jxfs.host.JxfsHost SERVICE-CLASS LANDP-SERVER OPERATION [ARGUMENTS]
 *   printer:     print TEXT | reset | status | capabilities
 *   stripe:      read TRACKS (e.g. 123, 3, none) | write TRACK1 TRACK2 TRACK3 (- for none)
 *                | tracks | type | media
 *   PIN pad:     pin MIN MAX | keys
 */
package jxfs.host;

import com.jxfs.control.msd.JxfsMSDTracks;
import com.jxfs.control.pin.JxfsPINReadMode;
import com.jxfs.events.JxfsException;
import com.jxfs.events.OperationCompleteEvent;
import com.jxfs.general.JxfsLocalDeviceInformation;
import com.jxfs.service.IJxfsBaseService;
import com.jxfs.service.IJxfsMagStripeService;
import com.jxfs.service.IJxfsPINKeypadService;
import com.jxfs.service.IJxfsPrinterService;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class JxfsHost {

	private static final int CLAIM_TIMEOUT = 10000;

	private final BlockingQueue<OperationCompleteEvent> events = new LinkedBlockingQueue<>();

	public static void main(String[] args) throws Exception {
		IJxfsBaseService service = (IJxfsBaseService) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		JxfsLocalDeviceInformation info = new JxfsLocalDeviceInformation();
		info.setValueForKey("landpServer", args[1]);
		info.setValueForKey("operationTimeout", System.getProperty("jxfs.operationTimeout", "30"));
		service.initialize(info);
		new JxfsHost().run(service, args);
	}

	private void run(IJxfsBaseService service, String[] args) throws Exception {
		int control = service.registerControl("JxfsHost", event -> {
			System.out.println(event);
			events.add(event);
		});
		try {
			if (await(service.open(control)).getResult() == 0) {
				service.claim(CLAIM_TIMEOUT, control);
				int id = operation(service, control, args);
				if (id != 0) {
					await(id);
				}
				service.release(CLAIM_TIMEOUT, control);
				await(service.close(control));
			}
		} catch (JxfsException e) {
			System.out.println("JxfsException " + e.getErrorCode() + ": " + e.getMessage());
		} finally {
			service.deregisterControl(control);
			service.shutdown();
		}
	}

	/** Waits for the completion event of the operation with that identification id. */
	private OperationCompleteEvent await(int identificationId) throws InterruptedException {
		while (true) {
			OperationCompleteEvent event = events.poll(120, TimeUnit.SECONDS);
			if (event == null || event.getIdentificationID() == identificationId) {
				return event;
			}
		}
	}

	/** Runs the operation; answers its identification id, or 0 for a query answered at once. */
	private static int operation(IJxfsBaseService service, int control, String[] args) throws JxfsException {
		switch (args[2]) {
			case "print":
				return ((IJxfsPrinterService) service).printRawData((args[3] + "\n").getBytes(), false, control);
			case "reset":
				return ((IJxfsPrinterService) service).resetPrinter(control);
			case "status":
				System.out.println(((IJxfsPrinterService) service).getPtrStatus(control));
				return 0;
			case "capabilities":
				IJxfsPrinterService printer = (IJxfsPrinterService) service;
				System.out.println(printer.getCtrlMediaCapability(control) + " " + printer.getExtentCapability(control)
					+ " " + printer.getWriteFormCapability(control));
				return 0;
			case "read":
				String tracks = args.length > 3 ? args[3] : "";
				return ((IJxfsMagStripeService) service).readData(
					new JxfsMSDTracks(tracks.contains("1"), tracks.contains("2"), tracks.contains("3")), control);
			case "write":
				Vector<byte[]> data = new Vector<>();
				for (int t = 3; t < 6; t++) {
					data.add(args[t].equals("-") ? null : args[t].getBytes());
				}
				return ((IJxfsMagStripeService) service).writeData(data, false, control);
			case "tracks":
				IJxfsMagStripeService reader = (IJxfsMagStripeService) service;
				System.out.println("read " + reader.getSupportedReadTracks(control) + ", write "
					+ reader.getSupportedWriteTracks(control));
				return 0;
			case "type":
				System.out.println("device type " + ((IJxfsMagStripeService) service).getDeviceType(control));
				return 0;
			case "media":
				System.out.println(((IJxfsMagStripeService) service).getMediaStatus(control));
				return 0;
			case "pin":
				return ((IJxfsPINKeypadService) service).readData(
					new JxfsPINReadMode(Integer.parseInt(args[3]), Integer.parseInt(args[4])), control);
			case "keys":
				IJxfsPINKeypadService pad = (IJxfsPINKeypadService) service;
				System.out.println(pad.getSupportedFKeys(control) + " FD keys " + pad.getSupportedFDKeys(control)
					+ " raw " + pad.getInputRawSupported(control) + " cooked " + pad.getInputCookedSupported(control)
					+ " beep " + pad.getBeepOnPressSupported(control));
				return 0;
			default:
				throw new IllegalArgumentException("Unknown operation " + args[2]);
		}
	}
}
