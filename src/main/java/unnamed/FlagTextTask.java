/*
 * Passes the stored flag and text together to the shared listener's onDebugResult callback when
 * run.
 */
package unnamed;

final class FlagTextTask implements Runnable {
	private final boolean flag;
	private final String text;

	FlagTextTask(boolean flag, String text) {
		this.flag = flag;
		this.text = text;
	}

	@Override
	public final void run() {
		ReaderController.listener.onDebugResult(this.flag, this.text);
	}
}
