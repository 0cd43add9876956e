/*
 * Delivers the stored result to the shared listener's onResult callback when the task is run on
 * its thread.
 */
package unnamed;

import java.util.Hashtable;

final class ResultTask implements Runnable {
	private final ResultData result;
	private final Hashtable params;

	ResultTask(ResultData result, Hashtable params) {
		this.result = result;
		this.params = params;
	}

	@Override
	public final void run() {
		ReaderController.listener.onResult(this.result);
	}
}
