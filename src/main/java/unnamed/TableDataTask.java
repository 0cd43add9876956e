/*
 * Keeps the table it is built with and passes that same table to the listener's onTableData when
 * the task runs.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Calls the listener's onTableData(Hashtable).
 */
final class TableDataTask implements Runnable {
    private final Hashtable table;

    TableDataTask(Hashtable table) {
        this.table = table;
    }

    @Override
    public void run() {
        ReaderController.listener.onTableData(table);
    }
}
