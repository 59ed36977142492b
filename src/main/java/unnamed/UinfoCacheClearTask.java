package unnamed;

/**
 * Empties the local roster table, and does nothing when that table is unavailable.
 */
public class UinfoCacheClearTask implements Runnable {

	public void run(){
		if (DBService4.getInstance().getRosterTable() != null){
			DBService4.getInstance().getRosterTable().clear();
		}
	}
}
