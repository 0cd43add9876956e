package unnamed;

/**
 * Passes the masked card number to the listener's onCardNumber.
 *
 * 'f'/'F' in the masked PAN are replaced by 'X' and trailing X's are stripped.
 * Passes an empty string when showPan is false.
 */
final class MaskedPanDisplayTask implements Runnable {
    private final boolean showPan;
    private final String cardNumberPlainText;

    MaskedPanDisplayTask(boolean typeMark, String cardNumberPlainText) {
        this.showPan = typeMark;
        this.cardNumberPlainText = cardNumberPlainText;
    }

    @Override
    public void run() {
        if (!showPan) {
            ReaderController.listener.onCardNumber("");
            return;
        }

        // A missing maskedPAN entry becomes an empty string, so the listener never receives null.
        String pan = (String) ReaderController.parseResponseTags(cardNumberPlainText).get("maskedPAN");
        if (pan == null) {
            pan = "";
        }

        pan = pan.replaceAll("f", "X").replaceAll("F", "X");

        // Example: "1234FFFF5678FFFF" becomes "1234XXXX5678XXXX", then "1234XXXX5678"; masked
        // digits in the middle stay.
        while (pan.endsWith("X")) {
            pan = pan.substring(0, pan.length() - 1);
        }

        ReaderController.listener.onCardNumber(pan);
    }
}
