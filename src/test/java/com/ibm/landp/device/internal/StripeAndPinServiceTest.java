/*
 * Drives the magnetic stripe reader and the PIN pad services through device files in the router's
 * device folder. A card is a .card file with one line per track, and typed keys are a .keys file.
 * The helpers write those files and run a read on a control's service, awaiting its completion
 * event by id. Tests check the result code and the text of the event's data, and each test shuts
 * its service down at the end.
 */
package com.ibm.landp.device.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.landp.device.LandpIBM4778PIN_MSD;
import com.ibm.landp.device.LandpIBM47xxMSD;
import com.ibm.landp.samples.TestRouter;
import com.jxfs.control.msd.JxfsMSDTracks;
import com.jxfs.control.pin.JxfsPINReadMode;
import com.jxfs.events.JxfsException;
import com.jxfs.events.OperationCompleteEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class StripeAndPinServiceTest {

	/**
	 * A device file is named by the server name and a media suffix, for example MSRREAD.card for
	 * the reader MSRREAD.
	 */
	private static File device(String name, String media) throws Exception {
		return new File(TestRouter.devices(), name + "." + media);
	}

	/**
	 * Writes one line per track in order, and an empty string leaves that track with no data, as
	 * the partial-card test relies on.
	 */
	private static void insertCard(String reader, String... tracks) throws Exception {
		Files.write(device(reader, "card").toPath(), Arrays.asList(tracks));
	}

	/**
	 * Casts the control's service to the reader, so it only suits controls of a LandpIBM47xxMSD.
	 * The three flags select tracks 1 to 3.
	 */
	private static OperationCompleteEvent read(TestControl control, boolean t1, boolean t2, boolean t3) throws Exception {
		LandpIBM47xxMSD reader = (LandpIBM47xxMSD) control.service;
		return control.await(reader.readData(new JxfsMSDTracks(t1, t2, t3), control.id));
	}

	@Test
	void readsTheTracksOfTheCard() throws Exception {
		insertCard("MSRREAD", "TRACK-ONE", "TRACK-TWO", "TRACK-THREE");
		TestControl control = TestControl.opened(TestControl.initialize(new LandpIBM47xxMSD(), "MSRREAD"));
		OperationCompleteEvent all = read(control, true, true, true);
		assertEquals(0, all.getResult());
		// The data text lists the requested tracks as digits, then each track's content with its
		// own code, which is 0 when the track was read.
		assertEquals("read tracks(123), track1 'TRACK-ONE' (0), track2 'TRACK-TWO' (0), track3 'TRACK-THREE' (0)",
			all.getData().toString());
		// Reading only track 3 also succeeds, and the text then ends with that track.
		OperationCompleteEvent third = read(control, false, false, true);
		assertEquals(0, third.getResult());
		assertTrue(third.getData().toString().endsWith("track3 'TRACK-THREE' (0)"), third.getData().toString());
		control.service.shutdown();
	}

	@Test
	void aTrackTheCardLacksKeepsItsCodeAndTheOthersRead() throws Exception {
		insertCard("MSRPART", "ONLY-ONE", "", "ONLY-THREE");
		TestControl control = TestControl.opened(TestControl.initialize(new LandpIBM47xxMSD(), "MSRPART"));
		OperationCompleteEvent event = read(control, true, true, true);
		assertEquals(0, event.getResult());
		// The empty track 2 is left out of the read tracks (13) and carries code 4060, while
		// tracks 1 and 3 read and the whole operation still completes with 0.
		assertEquals("read tracks(13), track1 'ONLY-ONE' (0), track2 - (4060), track3 'ONLY-THREE' (0)",
			event.getData().toString());
		control.service.shutdown();
	}

	@Test
	void writesTracksOntoTheCardAndReadsThemBack() throws Exception {
		insertCard("MSRWRITE", "KEEP", "OLD-TWO", "OLD-THREE");
		TestControl control = TestControl.opened(TestControl.initialize(new LandpIBM47xxMSD(), "MSRWRITE"));
		// The null entry leaves track 1 unwritten, so the card file keeps KEEP and takes the new
		// texts for tracks 2 and 3.
		Vector<byte[]> tracks = new Vector<>(Arrays.asList(null, "NEW-TWO".getBytes(), "NEW-THREE".getBytes()));
		OperationCompleteEvent written = control.await(((LandpIBM47xxMSD) control.service).writeData(tracks, false, control.id));
		assertEquals(0, written.getResult());
		assertEquals(List.of("KEEP", "NEW-TWO", "NEW-THREE"), Files.readAllLines(device("MSRWRITE", "card").toPath()));
		assertTrue(read(control, true, true, true).getData().toString().contains("track2 'NEW-TWO' (0)"));
		control.service.shutdown();
	}

	@Test
	void aReadOfNoTrackIsRefusedAndOneWithNoCardTimesOut() throws Exception {
		// With the card file deleted, no card is present for the reader.
		device("MSREMPTY", "card").delete();
		TestControl control = TestControl.opened(TestControl.initialize(new LandpIBM47xxMSD(), "MSREMPTY"));
		LandpIBM47xxMSD reader = (LandpIBM47xxMSD) control.service;
		// A read of no track is refused at once with 4017, before any job is queued, whereas a
		// read with no card completes later with 4010 once it times out.
		JxfsException none = assertThrows(JxfsException.class,
			() -> reader.readData(new JxfsMSDTracks(false, false, false), control.id));
		assertEquals(4017, none.getErrorCode());
		assertEquals(4010, read(control, true, false, false).getResult());
		reader.shutdown();
	}

	@Test
	void aSecondControlOpensTheOpenReader() throws Exception {
		LandpIBM47xxMSD reader = TestControl.initialize(new LandpIBM47xxMSD(), "MSRTWO");
		TestControl first = TestControl.opened(reader);
		TestControl second = new TestControl(reader);
		// A second control can open a reader that is already open through the first, and closing
		// the first leaves the device open for the second.
		assertEquals(0, second.await(reader.open(second.id), 2000).getResult());
		first.await(reader.close(first.id));
		assertTrue(reader.getStatus(second.id).toString().contains("open true"));
		reader.shutdown();
	}

	@Test
	void readsThePinTypedOnThePad() throws Exception {
		LandpIBM4778PIN_MSD pad = TestControl.initialize(new LandpIBM4778PIN_MSD(), "PINP4778");
		TestControl control = TestControl.opened(pad);
		// The keys file holds what is typed on the pad, and it is written after opening and before
		// each read.
		Files.writeString(device("PINP4778", "keys").toPath(), "1234");
		OperationCompleteEvent pin = control.await(pad.readData(new JxfsPINReadMode(4, 6), control.id));
		assertEquals(0, pin.getResult());
		assertTrue(pin.getData().toString().contains("data '1234'"), pin.getData().toString());

		Files.writeString(device("PINP4778", "keys").toPath(), "12");
		// With lengths 4 and 6, four typed digits complete with 0 and show as data, while two
		// typed digits complete with result 1.
		assertEquals(1, control.await(pad.readData(new JxfsPINReadMode(4, 6), control.id)).getResult());

		// Reversing the lengths to 6 and 4 is refused at once with 5102 rather than completing
		// later.
		JxfsException lengths = assertThrows(JxfsException.class, () -> pad.readData(new JxfsPINReadMode(6, 4), control.id));
		assertEquals(5102, lengths.getErrorCode());
		pad.shutdown();
	}
}
