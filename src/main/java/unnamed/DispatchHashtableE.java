package unnamed;

import java.util.Hashtable;

/**
 * Calls the listener's onDetailResult(Hashtable).
 */
final class DispatchHashtableE implements Runnable {
    private final Hashtable table;

    DispatchHashtableE(Hashtable table) {
        this.table = table;
    }

    @Override
    public void run() {
        // The table is passed by reference to onDetailResult.
        ReaderController.listener.onDetailResult(table);
    }
}
