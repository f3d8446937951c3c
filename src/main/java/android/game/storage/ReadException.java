package android.game.storage;

/**
 * Storage read failure. It has no message and no cause.
 */
public class ReadException extends StorageException {
	/** Creates a ReadException. */
	public ReadException() {
		super();
	}
}
