/*
 * Passes the stored status and its text to the shared listener's onStatusText callback when run.
 */
package unnamed;

final class StatusTextTask implements Runnable {
	private final StatusData status;
	private final String text;

	StatusTextTask(StatusData status, String text) {
		this.status = status;
		this.text = text;
	}

	@Override
	public final void run() {
		ReaderController.listener.onStatusText(this.status, this.text);
	}
}
