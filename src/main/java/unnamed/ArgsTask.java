package unnamed;

/**
 * Holds the arguments but does nothing when run.
 */
final class ArgsTask implements Runnable {
	private final String[] args;

	ArgsTask(String[] args) {
		this.args = args;
	}

	@Override
	public final void run() {
		// The arguments are not passed on to the listener.
	}
}
