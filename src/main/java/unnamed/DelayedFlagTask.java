/*
 * Waits 100 ms, then passes the flag to the shared listener's onFlag; an exception during the
 * sleep is swallowed and the listener is still called.
 */
package unnamed;

final class DelayedFlagTask implements Runnable {
	private final boolean flag;

	DelayedFlagTask(boolean flag) {
		this.flag = flag;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(100L);
		} catch (Exception ignored) {
		}
		ReaderController.listener.onFlag(this.flag);
	}
}
