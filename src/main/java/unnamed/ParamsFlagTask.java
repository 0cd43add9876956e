package unnamed;

import java.util.Hashtable;

/**
 * Holds a flag and parameters but does nothing when run.
 */
final class ParamsFlagTask implements Runnable {
	private final boolean flag;
	private final Hashtable params;

	ParamsFlagTask(boolean flag, Hashtable params) {
		this.flag = flag;
		this.params = params;
	}

	@Override
	public final void run() {
		// The flag and parameters are not passed on to the listener.
	}
}
