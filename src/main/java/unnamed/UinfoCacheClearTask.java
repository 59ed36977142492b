/*
 * Empties the local roster table if it is available; nothing else is cleared.
 */
package unnamed;

public class UinfoCacheClearTask implements Runnable {

	public void run(){
		if (UserDBService.getInstance().getRosterTable() != null){
			UserDBService.getInstance().getRosterTable().clear();
		}
	}
}
