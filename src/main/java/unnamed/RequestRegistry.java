/*
 * Keeps a LoginManager reference and a SparseArray of pending objects keyed by int, which
 * clearPending empties.
 */
package unnamed;

import android.util.SparseArray;

public class RequestRegistry {

    private LoginManager client = null;
    private SparseArray<Object> pending = new SparseArray<Object>();

    public RequestRegistry(LoginManager client) {
        this.client = client;
    }

    public void clearPending() {
        pending.clear();
    }
}
