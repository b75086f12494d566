/*
 * Checks HiScoresRecordMgr ranking, shifting and record bytes. Each test uses a store of its own
 * name with a fixed slot count, so scores from one test never reach another. The emulator is
 * started once to provide the record store.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ranking rules and the record layout, each on a record store of its own.
 */
public class HiScoresRecordMgrTest {

	@BeforeClass
	public static void startEmulator() {
		Emulator.start();
	}

	@Test
	public void rankTiesGoBelowEmptySlotsTakeAnyPositiveScoreAndZeroNeverRanks() {
		HiScoresRecordMgr scores = new HiScoresRecordMgr("rank", 3);
		assertEquals(1, scores.getRank(1));
		// In an empty list any positive score ranks 1, and 0 gets rank 0, which means no place.
		assertEquals(0, scores.getRank(0));
		scores.addNewScore("a", 500);
		scores.addNewScore("b", 300);
		// A tie goes below the equal score, so 300 ranks 3 while 301 ranks 2.
		assertEquals(3, scores.getRank(300));
		assertEquals(2, scores.getRank(301));
		scores.addNewScore("c", 100);
		// With all three slots full, 100 ties the last score, so it has no place.
		assertEquals(0, scores.getRank(100));
	}

	@Test
	public void newScoreShiftsTheListAndDropsTheLast() throws Exception {
		HiScoresRecordMgr scores = new HiScoresRecordMgr("shift", 3);
		scores.addNewScore("a", 10);
		scores.addNewScore("b", 20);
		scores.addNewScore("c", 30);
		scores.saveRecords();
		// 25 goes between 30 and 20. 10 falls off the end, and the store keeps three records.
		assertEquals(2, scores.addNewScore("d", 25));
		scores.saveRecords();
		String[] names = {"c", "d", "b"};
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], scores.getName(i + 1));
		assertEquals(3, ((RecordStore) Emulator.get(scores, "rs")).getNumRecords());
		// A fresh manager on the same store reads the shifted order back.
		assertEquals("d", new HiScoresRecordMgr("shift", 3).getName(2));
	}

	@Test
	public void recordBytesReadBackAsWritten() {
		HiScoresRecordMgr scores = new HiScoresRecordMgr("bytes", 3);
		scores.addNewScore("Al", 120);
		byte[] b = scores.convertToBytes(1);
		String date = scores.getDate(1);
		// The bytes hold the text of the four fields, "1", "Al", "120" and the date, plus five
		// more bytes.
		assertEquals(5 + 1 + 2 + 3 + date.length(), b.length);
		assertEquals("1", scores.convertToString(b, HiScoresRecordMgr.RANK_INDEX));
		assertEquals("Al", scores.convertToString(b, HiScoresRecordMgr.NAME_INDEX));
		assertEquals("120", scores.convertToString(b, HiScoresRecordMgr.SCORE_INDEX));
		assertEquals(date, scores.convertToString(b, HiScoresRecordMgr.DATE_INDEX));
	}
}
