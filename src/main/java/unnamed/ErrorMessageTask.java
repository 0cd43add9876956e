/*
 * Delivers the stored message to the shared listener's onErrorMessage when run on its thread.
 */
package unnamed;

final class ErrorMessageTask implements Runnable {
	private final String message;

	ErrorMessageTask(String message) {
		this.message = message;
	}

	@Override
	public final void run() {
		ReaderController.listener.onErrorMessage(this.message);
	}
}
