package android.game.storage;

/**
 * Storage write failure. It has no message and no cause.
 */
public class WriteException extends StorageException {
	/** Creates a WriteException. */
	public WriteException() {
		super();
	}
}
