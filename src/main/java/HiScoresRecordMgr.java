import java.util.Calendar;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 
 * HiScoresRecordMgr is for maintaining Hi Scores records inside a MIDP Record Store
 *
 */
public class HiScoresRecordMgr {
	// number of top scores to track
	private int num = 0;
	
	// used to access num for display in the ScoresCanvas
	public int getNum() {
		return num;
	}

	// name of the record store (as shown on Nokia S60 AppMgr
	private String rsName = "";

	// storage areas for the hi scores data loaded from the record store
	private int[] recordIDs = null;
	private String[] names = null;
	private long[] scores = null;	
	private String[] dates = null;

	// indexes into the header bytes of the record data (number of bytes each) when parsed
	// 0=header size, 1=rank, 2=name, 3=score, 4=date 
	protected static final int SIZE_INDEX  = 0;
	protected static final int RANK_INDEX  = 1;
	protected static final int NAME_INDEX  = 2;
	protected static final int SCORE_INDEX = 3;
	protected static final int DATE_INDEX  = 4;
	protected static final int INDEX_COUNT = 5;

	// the record store
	private RecordStore rs = null;

	// constructor
	/**
	 * 
	 * @param rsName the name of the record store (resource name)
	 * @param numScores the number of top scores to track
	 */
	public HiScoresRecordMgr(String rsName, int numScores) {
		// The store is opened before loading so that loadRecords can read it. If opening fails, rs
		// stays null, loadRecords' catch ends the load, and every slot keeps its empty value.
		this.rsName = rsName;
		this.num = numScores;

		openCreateRecordStore();

		loadRecords();
	}

	/**
	 * call the following to close the record store when done with it
	 */
	public void destroy() {
		try {
			rs.closeRecordStore();
			rs = null;  // mark it for gc

		} catch (Exception e) { 
			/* do something with the exception */ 
		}
	}			

	/**
	 * init the score arrays
	 */
	protected void initScoreArrays() {
		// The arrays are allocated once with num slots. Later calls only reset them, so num must
		// not change after construction.
		if (recordIDs == null) {
			recordIDs = new int[num];
			names = new String[num];
			scores = new long[num];	
			dates = new String[num];
		}

		for (int i=0; i<recordIDs.length; i++) {
			// A value of -1 or "" marks an empty slot. saveRecords skips scores that are not
			// positive, and ScoresCanvas lists only scores above -1.
			recordIDs[i] = -1;
			names[i] = "";
			scores[i] = -1;
			dates[i] = "";
		}
	}

	public void printlnScores() {
		for (int i=0; i<recordIDs.length; i++) {
			System.out.println("array:" + i + " name:" +
					names[i] + " score:" + scores[i] + " date:" + dates[i]);

			byte[] b = convertToBytes(i+1);
			System.out.println("   byte[] length="+b.length);
			System.out.println("      rank="+convertToString(b, RANK_INDEX));
			System.out.println("      name="+convertToString(b, NAME_INDEX));
			System.out.println("      score="+convertToString(b, SCORE_INDEX));
			System.out.println("      date="+convertToString(b, DATE_INDEX));
		}
	}
	
	protected void openCreateRecordStore() {
		try {			
			// open or create the RecordStore			
			rs = RecordStore.openRecordStore(rsName, true);

		} catch (RecordStoreNotFoundException rsnfe) {
			// Record store is not found.
			
		} catch (RecordStoreFullException rsfe) {
			// Record store has become full.
			
		} catch (RecordStoreException rse) {			
			// An error related to the use of the record store.
			
		} catch (IllegalArgumentException iae) {
			// The parameter value is incorrect.			
		}
	}

	/**
	 * loads and parses the records
	 */
	public void loadRecords() {
		initScoreArrays();

		// retrieve and parse the records
		try {
			int id = -1;
			String name = "";
			long score = -1;
			String date = "";

			// The enumeration order is unspecified. Each record's stored rank, not its position in
			// the enumeration, picks its slot.
			RecordEnumeration re = rs.enumerateRecords(null, null, false);

			while (re.hasNextElement()) {
				id = re.nextRecordId();
				byte[] b = rs.getRecord(id);

				// A record that fails to parse throws to the catch below and ends the loop. Slots
				// filled before it keep their data.
				int rank = Integer.parseInt(convertToString(b, RANK_INDEX));
				name =  convertToString(b, NAME_INDEX);
				score = Long.parseLong(convertToString(b, SCORE_INDEX));
				date = convertToString(b, DATE_INDEX);

				// insert new scores in array order (rank = index+1)
				if (rank >= 1 && rank <= num) {
					recordIDs[rank-1] = id;
					names[rank-1] = name;
					scores[rank-1] = score;
					dates[rank-1] = date;
				}
			}

			// all done with it so release
			re.destroy();			
			re = null;  // mark it for gc

		} catch (Exception e) { 
			/* do something with the exception */ 
		}
	}

	/**
	 * creates the bytes for the score of the given rank, indexed from 1
	 * @param num the rank of the score
	 * @return the record data for that score
	 */
	protected byte[] convertToBytes(int num) {
		// IMPORTANT - make sure to use the indices to prevent mixups!!
		// get the string bytes for each item
		byte[] b0 = (""+num).getBytes(); // rank
		// Here num is the 1-based rank parameter and shadows the field, so num-1 is the array
		// slot.
		byte[] b1 = (names[num-1]).getBytes(); // name
		byte[] b2 = (""+scores[num-1]).getBytes(); // score
		byte[] b3 = (dates[num-1]).getBytes(); // date

		// create the array to hold all the data for one record
		int arraySize = INDEX_COUNT+b0.length 
		+b1.length+b2.length+b3.length;
		// Layout is five length bytes followed by the rank, name, score and date strings. For
		// example, rank "1", name "Al", score "120" and an 8-byte date give the header {5,1,2,3,8}
		// and 19 bytes in total. Each length must fit in one byte.
		byte[] b = new byte[ arraySize ];

		// byte[0] = num bytes
		b[SIZE_INDEX] = (byte)INDEX_COUNT;
		// byte[1] = size of byte array of rank string
		b[RANK_INDEX] = (byte)b0.length; 
		// byte[2] = size of byte array of name string
		b[NAME_INDEX] = (byte)b1.length; 
		// byte[3] = size of byte array of score string
		b[SCORE_INDEX] = (byte)b2.length; 
		// byte[4] = size of byte array of date string
		b[DATE_INDEX] = (byte)b3.length; 

		// fill in the data
		// rank-string follows the header bytes
		int offset = INDEX_COUNT;
		int len = b0.length;
		System.arraycopy(b0, 0, b, offset, len); 

		// name-string follows the rank-string
		offset += len;
		len = b1.length;
		System.arraycopy(b1, 0, b, offset, len); 		

		// score-string follows the name-string
		offset += len;
		len = b2.length;
		System.arraycopy(b2, 0, b, offset, len); 

		// date-string follows the score-string
		offset += len;
		len = b3.length;
		System.arraycopy(b3, 0, b, offset, len); 

		return b;
	}

	/**
	 * Extracts one item of a score record stored as bytes as a String
	 * @param b the byte array to parse
	 * @param index the RANK_INDEX or NAME_INDEX or SCORE_INDEX(String) or DATE_INDEX
	 * @return String representing the item at index in the score record
	 */
	protected String convertToString(byte[] b, int index) {
		// IMPORTANT - make sure to use the indices to prevent mixups!!
		// Get the offset into the bytes of the score item
		int offset = b[SIZE_INDEX];  // number of header bytes		
		// Adds the lengths of the items before index to the header size. With header {5,1,2,3,8},
		// SCORE_INDEX starts at 5+1+2=8 and is 3 bytes long.
		for (int i=1; i<index; i++) {
			offset += b[i];
		}
		// Get the size of the value for the current index
		int size = b[index];
		
		// Transfer the bytes of the item into a temporary array
		byte[] temp = new byte[size];  // holds only the item data
		System.arraycopy(b, offset, temp, 0, size);

		// Uses the platform default encoding, the same one getBytes uses in convertToBytes.
		return new String(temp);
	}

	public void saveRecords() {
		byte[] b = null;

		for (int i=0; i<num; i++) {
			// Only positive scores are written. Empty slots hold -1 and never reach the store.
			if (scores[i] > 0) {
				// init the bytes to add/update
				b = convertToBytes(i+1);

				try {
					// RMS record IDs start at 1, so any value of 0 or less means the slot has no
					// record yet.
					if (recordIDs[i] <= 0) { // uninitialized value is -1

						// create a new Record
						int id = rs.addRecord(b, 0, b.length);
						// we have all the data we want to keep so we no longer need the byte[]

						// and save the id
						recordIDs[i] = id;

					} else {
						// update an existing Record
						int id = recordIDs[i];  // update passed in id
						// The whole record is rewritten, so a score moved down by addNewScore gets
						// its new rank stored.
						rs.setRecord(id, b, 0, b.length);
						// we have all the data we want to keep so we no longer need the byte[]
					}
				} catch (Exception e) { 
					/* do something with the exception */
				}
			}
		}
	}

	protected int getRank(long score) {
		int rank = 0;
		
		if (score <= 0) {
			return rank;
		}
		
		for (int i=1; i<=num; i++) {
			// Takes the first slot holding a strictly lower score. A tie ranks below the existing
			// equal score, and empty slots (-1) accept any positive score. For example, scores
			// {500,300,-1} and a new 300 give rank 3.
			if (score > scores[i-1]) {
				rank = i;
				break;
			}
		}

		if (0 < rank && rank <= num) {
			return rank;
		} else {
			return 0;
		}
	}

	/**
	 * 
	 * @param name the name of the scorer
	 * @param score the score reached
	 * @return the rank of the new score, or 0 if it is not a top score
	 */
	public int addNewScore(String name, long score) {
		int rankNum = 0;
		
		// get the rank
		rankNum = getRank(score);

		// if higher than 0, replace it and shift the array
		if (0 < rankNum && rankNum <= num) {

			// scroll the last score off the list
			try {
				// The last slot's record is deleted because the shift below overwrites that slot.
				// For an empty slot the ID is -1, and the resulting exception is ignored.
				rs.deleteRecord(recordIDs[num-1]);
			} catch (Exception e) { 
				/* do something with the exception */ 
			}

			// shift the array
			for (int i=num-1; i>=rankNum; i--) {
				// Copies from the bottom up, so each slot is moved before it is overwritten.
				int index = i-1;

				recordIDs[index+1] = recordIDs[index];
				names[index+1] = names[index];
				scores[index+1] = scores[index];
				dates[index+1] = dates[index];
			}

			// add the new score to the array
			int index = rankNum-1;

			Calendar c = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded.
			String date = ""+c.get(Calendar.YEAR)
				+"-"+(c.get(Calendar.MONTH)+1)
				+"-"+(c.get(Calendar.DAY_OF_MONTH));

			names[index] = name;
			scores[index] = score;
			dates[index] = date;
			// -1 makes saveRecords add a new record. Nothing reaches the store until saveRecords
			// runs.
			recordIDs[index] = -1;

			return rankNum;
			
		} else {
			return 0;
		}
	}

	/**
	 * @param num index of the name 1-whateverMax to retrieve
	 * @return the score name at num
	 */
	public String getName(int num) {
		// num is 1-based here.
		if (0 < num && num <= recordIDs.length) {
			return names[num-1];
		} else {
			return ""; // this should never happen
		}
	}

	/**
	 * 
	 * @param num index of the score 1-whateverMax to retrieve
	 * @return the score score at num
	 */
	public long getScore(int num) {
		if (0 < num && num <= recordIDs.length) {
			return scores[num-1];
		} else {
			return -1; // this should never happen
		}
	}

	/**
	 * 
	 * @param num index of the date 1-whateverMax to retrieve
	 * @return the score date at num
	 */
	public String getDate(int num) {
		if (0 < num && num <= recordIDs.length) {
			return dates[num-1];
		} else {
			return ""; // this should never happen
		}
	}
}
