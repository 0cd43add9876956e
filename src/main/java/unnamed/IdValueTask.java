/*
 * Hands the stored IdData and its string value to the shared listener's onInfo when run.
 */
package unnamed;

final class IdValueTask implements Runnable {
	private final IdData id;
	private final String value;

	IdValueTask(IdData id, String value) {
		this.id = id;
		this.value = value;
	}

	@Override
	public final void run() {
		ReaderController.listener.onInfo(this.id, this.value);
	}
}
