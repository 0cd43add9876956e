/*
 * Holds a fixed reference to a ReaderController, set once at construction.
 */
package unnamed;

public final class ReaderHolder {
	final ReaderController owner;

	public ReaderHolder(ReaderController owner) {
		this.owner = owner;
	}
}
