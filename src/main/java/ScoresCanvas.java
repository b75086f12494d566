import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
* ScoresCanvas shows the top scores earned on the device
*/
public class ScoresCanvas extends Form {
	private FallingBlocksMIDlet midlet = null;

	/**
	 * construct the ScoresCanvas
	 * @param midlet
	 */
	public ScoresCanvas(FallingBlocksMIDlet midlet) {
		super("Hi Scores");
		this.midlet = midlet;
	}

	
	/**
	 * prepare for use
	 */
	public void load() {
		// Clears earlier entries so repeated loads don't duplicate the list.
		deleteAll();
		HiScoresRecordMgr hsr = midlet.getHiScoresRecordMgr();
		
		for (int i=0; i<hsr.getNum(); i++) {
			// -1 marks an empty slot.
			if (hsr.getScore(i+1) > -1) {
				append(new StringItem("", ""+(i+1)+". "
						+hsr.getName(i+1)+" scored: "+hsr.getScore(i+1)+"\n"));
			}
		}
	}
}
