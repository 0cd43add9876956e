/*
 * Delivers the request and its parameter table to the shared listener's onCardData callback when
 * the task is run.
 */
package unnamed;

import java.util.Hashtable;

final class ParamsTask implements Runnable {
	private final RequestData request;
	private final Hashtable params;

	ParamsTask(RequestData request, Hashtable params) {
		this.request = request;
		this.params = params;
	}

	@Override
	public final void run() {
		ReaderController.listener.onCardData(this.request, this.params);
	}
}
