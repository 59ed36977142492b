/*
 * Turns a dialog cancel, a dialog button click and plain Runnable execution into one action,
 * finishing the given activity. Both dialog callbacks simply delegate to run, so the three always
 * behave alike.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 完成状态输出监听器
 *
 */

public final class FinishListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {
  private final Activity activity;

  public FinishListener(Activity activity) {
    this.activity = activity;
  }

  public void onCancel(DialogInterface dialogInterface) {
    run();
  }

  public void onClick(DialogInterface dialogInterface, int i) {
    run();
  }

  public void run() {
    activity.finish();
  }

}
