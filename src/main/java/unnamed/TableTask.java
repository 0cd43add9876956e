/*
 * Defers handing a raw Hashtable to the listener's onTableResult until the task runs.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Calls the listener's onTableResult(Hashtable).
 */
final class TableTask implements Runnable {
    /**
     * Kept by reference, not copied.
     */
    private final Hashtable table;

    TableTask(Hashtable table) {
        this.table = table;
    }

    @Override
    public void run() {
        ReaderController.listener.onTableResult(table);
    }
}
