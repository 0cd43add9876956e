/*
 * Holds a StatusData and a table from construction and passes both to the listener's onStatus when
 * the task runs, so the listener gets the table object that the constructor was given.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Calls the listener's onStatus(StatusData, Hashtable).
 */
final class StatusWithDataTask implements Runnable {
    private final StatusData status;
    private final Hashtable table;

    StatusWithDataTask(StatusData status, Hashtable table) {
        this.status = status;
        this.table = table;
    }

    @Override
    public void run() {
        ReaderController.listener.onStatus(status, table);
    }
}
