package android.game.storage;

import android.app.Activity;
import android.game.activity.GameActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Records are stored as Properties: "saveNum" is the count, "saveNumL" + i is the length of record
 * i, and i + "_" + j is byte j of record i.
 */
public class SaveData {

	static SaveData instance;
	private int saveNum;
	private String fileName;
	private Properties properties = new Properties();

	/**
	 * Replaces the shared instance. If the file is missing or unreadable the properties start out
	 * empty.
	 */
	public static SaveData open(String name, boolean createIfNecessary) {
		instance = new SaveData();
		instance.fileName = name;

		try (FileInputStream inStream = GameActivity.instance.openFileInput(instance.fileName)) {
			instance.properties.load(inStream);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {

		}
		return instance;
	}

	/**
	 * Deletes the store name (its file), as RecordStore.deleteRecordStore does. A missing
	 * store is ignored, and no open store is touched.
	 */
	public static void deleteStore(String name) {
		GameActivity.instance.deleteFile(name);
	}

	private void ensureReady() {

	}

	/**
	 * A missing or unparsable count reads as 0.
	 */
	public int getSaveNum() {
		ensureReady();
		try {
			saveNum = Integer.parseInt(properties.get("saveNum").toString());
		} catch (Exception e) {
			saveNum = 0;
		}
		return saveNum;
	}

	SaveData() {

	}

	public void saveBytes(int i, byte[] data, int offset, int length) {
		properties.put("saveNum", Integer.toString(saveNum));
		properties.put("saveNumL" + i, Integer.toString(length));
		for (int j = 0; j < length; j++)
			properties.put(i + "_" + j, Byte.toString(data[offset + j]));
		try (FileOutputStream outStream = GameActivity.instance.openFileOutput(fileName, Activity.MODE_PRIVATE)) {
			properties.store(outStream, "");
		} catch (FileNotFoundException e) {
		} catch (IOException e) {

		}
	}

	/**
	 * saveNum is only loaded by getSaveNum, so call it first or appending starts again at record
	 * 1.
	 */
	public void appendBytes(byte[] data, int offset, int length) {
		saveNum++;
		saveBytes(saveNum, data, offset, length);
	}

	/**
	 * Rereads the file each time. A missing file returns null, and a missing record throws
	 * NullPointerException out of this method.
	 */
	public byte[] loadBytes(int i) {

		byte[] b = null;
		try (FileInputStream inStream = GameActivity.instance.openFileInput(fileName)) {
			properties.load(inStream);
			b = new byte[Integer.parseInt(properties.get("saveNumL" + i).toString())];
			for (int j = 0; j < b.length; j++)
				b[j] = Byte.parseByte(properties.get(i + "_" + j).toString());
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
		return b;
	}

	/**
	 * The object cannot be used after this, because properties is null.
	 */
	public void close() {
		properties.clear();
		properties = null;
	}
}
