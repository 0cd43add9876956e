/*
 * Passes the stored flag and value together to the shared listener's onFlagText callback when the
 * task is run.
 */
package unnamed;

final class FlagValueTask implements Runnable {
	private final boolean flag;
	private final String value;

	FlagValueTask(boolean flag, String value) {
		this.flag = flag;
		this.value = value;
	}

	@Override
	public final void run() {
		ReaderController.listener.onFlagText(this.flag, this.value);
	}
}
