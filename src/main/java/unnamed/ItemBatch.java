/*
 * Wraps one ArrayList of MicroAppNotifier items, which is null until assigned.
 */
package unnamed;

import java.util.ArrayList;

public class ItemBatch {

    public ArrayList<MicroAppNotifier> items;
}
