/*
 * Defers handing a raw ArrayList to the listener's onListResult until the task runs.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Calls the listener's onListResult(ArrayList).
 */
final class BatchListTask implements Runnable {
    /**
     * Kept by reference, not copied.
     */
    private final ArrayList applications;

    BatchListTask(ArrayList applications) {
        this.applications = applications;
    }

    @Override
    public void run() {
        ReaderController.listener.onListResult(applications);
    }
}
