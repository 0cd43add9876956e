/*
 * Passes the stored string straight to the shared listener's onMaskedPan when run.
 */
package unnamed;

final class StringTask implements Runnable {
	private final String message;

	StringTask(String message) {
		this.message = message;
	}

	@Override
	public final void run() {
		ReaderController.listener.onMaskedPan(this.message);
	}
}
