/*
 * Delivers the stored message to the shared listener's onMessage callback when the task is run.
 */
package unnamed;

final class MessageTask implements Runnable {
	private final String message;

	MessageTask(String message) {
		this.message = message;
	}

	@Override
	public final void run() {
		ReaderController.listener.onMessage(this.message);
	}
}
