/*
 * Opens the secure connection for whichever connection type ReaderController reports, each time
 * building a new ConnectionHandler over a Transport wrapping the shared controller instance and
 * storing it in the static field secureController.
 */
package unnamed;

import android.annotation.SuppressLint;

final class ConnectTask implements Runnable {
	private ReaderController owner;

	ConnectTask(ReaderController owner) {
		this.owner = owner;
	}

	@SuppressLint("NewApi")
	@Override
	public final void run() {
		if (ReaderController.getCurrentMode() == ConnectionType.BLUETOOTH_2) {
			ReaderController.secureController = new ConnectionHandler(ReaderController.appContext, new Transport(ReaderController.instance));
			// The existing connection is reset before the new handler connects over Bluetooth 2.
			ReaderController.connection.reset();
			ReaderController.secureController.connect(KeyConstants.keyG, KeyConstants.keyE);
			ReaderController.secureMode = true;
		} else if (ReaderController.getCurrentMode() == ConnectionType.BLUETOOTH_4) {
			ReaderController.secureController = new ConnectionHandler(ReaderController.appContext, new Transport(ReaderController.instance));
			Bluetooth4Device dev = ReaderController.connection.findBluetooth4();
			// With no Bluetooth 4 device found, the task returns after secureController has
			// already been replaced but without setting secureMode.
			if (dev == null)
				return;

			ReaderController.secureController.connectBluetooth4(ReaderController.connection.deviceName, ReaderController.connection.deviceAddress, dev, KeyConstants.keyA);
			ReaderController.secureMode = true;
		} else if (ReaderController.getCurrentMode() == ConnectionType.SERIAL) {
			ReaderController.secureController = new ConnectionHandler(ReaderController.appContext, new Transport(ReaderController.instance));
			// For serial, secureMode is set before startSerial is called rather than after.
			ReaderController.secureMode = true;
			ReaderController.secureController.startSerial();
		}
	}
}
