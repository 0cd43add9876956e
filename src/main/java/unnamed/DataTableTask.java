/*
 * Defers handing a raw Hashtable to the listener's onDetailResult until the task runs.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Calls the listener's onDetailResult(Hashtable).
 */
final class DataTableTask implements Runnable {
    /**
     * Kept by reference, so later edits to the table show through.
     */
    private final Hashtable table;

    DataTableTask(Hashtable table) {
        this.table = table;
    }

    @Override
    public void run() {
        ReaderController.listener.onDetailResult(table);
    }
}
