/*
 * Calls the shared listener's onEvent with no arguments when run on its thread.
 */
package unnamed;

final class NoArgTask implements Runnable {
	@Override
	public final void run() {
		ReaderController.listener.onEvent();
	}
}
