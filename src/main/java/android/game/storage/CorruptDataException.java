/*
 * A StorageException subtype carrying no message or cause of its own.
 */
package android.game.storage;

public class CorruptDataException extends StorageException {
	/** Creates a CorruptDataException. */
	public CorruptDataException() {
		super();
	}
}
