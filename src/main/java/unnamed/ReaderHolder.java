package unnamed;

/**
 * Holds a reference to the card reader that owns it.
 */
public final class ReaderHolder {
	final CardReader owner;

	public ReaderHolder(CardReader owner) {
		this.owner = owner;
	}
}
