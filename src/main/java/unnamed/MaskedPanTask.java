/*
 * Reports a masked PAN to the listener: when masked is true it reads the maskedPAN entry parsed
 * from key, otherwise it reports an empty string.
 */
package unnamed;

final class MaskedPanTask implements Runnable {
	private final boolean masked;
	private final String key;

	MaskedPanTask(boolean masked, String key) {
		this.masked = masked;
		this.key = key;
	}

	@Override
	public final void run() {
		if (this.masked) {
			StringBuilder accBuffer = new StringBuilder();
			String maskedValue;
			maskedValue = (String) ReaderController.parseResponseTags(this.key).get("maskedPAN");
			if (maskedValue == null)
				maskedValue = "";

			// Every f or F becomes X and trailing X characters are then removed, so
			// "1234ffff5678ff" becomes "1234XXXX5678"; a missing entry gives "".
			accBuffer.append(maskedValue.replaceAll("f", "X").replaceAll("F", "X"));
			// Strip the trailing padding characters.
			while (true) {
				String str = accBuffer.toString();
				int last = str.length() - 1;
				if (last >= 0 && str.charAt(last) == 'X') {
					accBuffer.deleteCharAt(last);
				} else {
					break;
				}
			}
			ReaderController.listener.onMaskedPan(accBuffer.toString());
		} else {
			ReaderController.listener.onMaskedPan("");
		}
	}
}
