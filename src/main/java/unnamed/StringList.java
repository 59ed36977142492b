/*
 * Wraps one ArrayList of String names, which is null until assigned.
 */
package unnamed;

import java.util.ArrayList;

public class StringList {
    public ArrayList<String> names;
}
