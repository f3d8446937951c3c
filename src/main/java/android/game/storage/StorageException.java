/*
 * Base checked exception of the storage package, carrying no message or cause.
 */
package android.game.storage;

public class StorageException extends Exception {

	public StorageException() {
		super();
	}
}
