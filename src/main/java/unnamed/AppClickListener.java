/*
 * Callback through which AppListAdapter reports a tap on a row's action button.
 */
package unnamed;

public interface AppClickListener {
    void onClick(ServiceAccount app);
}
