/*
 * Holds the static billing state that the purchase tasks, the SDK callback and the SMS receivers
 * all read and write. startPurchase marks the module busy, stores the message and posts a
 * PurchaseTask to the handler. The outcome arrives asynchronously through PurchaseCallback or
 * SentReceiver, which adjust credits and status and clear busy, so callers poll isBusy and
 * getStatus. Credits persist as a single int in the "Bank" save store through saveCredits and
 * loadCredits.
 */
package app.effects;

import android.game.activity.GameActivity;
import android.game.storage.SaveData;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SmsBilling implements Runnable {

	private static int state;
	private static String destinationNumber;
	static String pendingMessage;
	static mm.sms.purchasesdk.c_2 purchaseSdk;
	/**
	 * Created during class initialisation, so posted tasks run on the thread whose looper was
	 * current when SmsBilling was first loaded.
	 */
	private static Handler mainHandler = new Handler();
	private static final String[][] carrierPrefixes = {
		{ "134", "135", "136", "137", "138", "139", "147", "150",
			"151", "152", "157", "158", "159", "182", "183", "187", "188"},
			{ "130", "131", "132", "145", "155", "156", "185", "186"},
			{ "133", "153", "180", "181", "189"}
	};
	/**
	 * 2 until a purchase succeeds; each completed attempt sets 0 on success or 2 on failure.
	 */
	static int status = 2;
	/**
	 * Set only by startPurchase and cleared only when a purchase ends, so it blocks overlapping
	 * purchases.
	 */
	static boolean busy = false;
	static int credits = 0;
	static PurchaseCallback callback = new PurchaseCallback();
	/**
	 * Set by PurchaseCallback; PurchaseTask refuses to purchase until it is true.
	 */
	static boolean certPending = false;
	String sentAction = "SENT_SMS_ACTION";
	String deliveredAction = "DELIVERED_SMS_ACTION";
	private BroadcastReceiver sentReceiver = new SentReceiver(this);
	private BroadcastReceiver deliveredReceiver = new DeliveredReceiver(this);

	/**
	 * Must run before the first purchase, because PurchaseTask uses purchaseSdk and this
	 * registered callback.
	 */
	public static void initSdk() {
		purchaseSdk = mm.sms.purchasesdk.c_2.a();
		purchaseSdk.a("YOUR_APP_ID", "YOUR_APP_KEY");
		purchaseSdk.a(GameActivity.instance, callback);
	}

	public static void onCreate() {
	}

	public static void onDestroy() {
	}

	private void sendSms() {
		GameActivity.instance.registerReceiver(sentReceiver, new IntentFilter(
				sentAction));
		GameActivity.instance.registerReceiver(deliveredReceiver, new IntentFilter(
				deliveredAction));
		Intent sentIntentSource = new Intent(sentAction);
		PendingIntent sentPending = PendingIntent
				.getBroadcast(GameActivity.instance, 0, sentIntentSource, 0);
		Intent deliveredIntentSource = new Intent(deliveredAction);
		PendingIntent deliveredPending = PendingIntent
				.getBroadcast(GameActivity.instance, 0,
						deliveredIntentSource, 0);
		SmsManager manager = SmsManager
				.getDefault();
		// Splits long text into SMS-sized parts; every part goes to destinationNumber with the
		// same sent and delivered intents.
		for (String part : manager.divideMessage(pendingMessage)) {
			manager.sendTextMessage(destinationNumber, null,
					part, sentPending, deliveredPending);
		}
	}

	public int getCredits() {
		return credits;
	}

	public void consumeCredits(int amount) {
		credits -= amount;
	}

	public void startPurchase(String content) {
		// A call made while a purchase is still running is ignored without notice.
		if (!busy) {
			busy = true;
			pendingMessage = content;
			state = 5;
			postPurchase();
		}
	}

	/**
	 * Stores the value as a 4-byte big-endian int. Record 1 is overwritten if the store has any
	 * record; otherwise the first record is appended. Any error is ignored.
	 */
	public void saveCredits(int value) {
		byte[] data = (byte[]) null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			output.writeInt(value);
			data = bytes.toByteArray();
			bytes.close();
			output.close();
		} catch (Exception ex) {
		}
		try {
			SaveData store = SaveData.open("Bank", true);
			if (store.getSaveNum() > 0) {
				store.saveBytes(1, data, 0, data.length);
			} else {
				store.appendBytes(data, 0, data.length);
			}
			store.close();
		} catch (Exception ex) {
		}
	}

	public boolean isBusy() {
		return busy;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Credits become 0 when the store is empty or reading fails.
	 */
	public void loadCredits() {
		int value = 0;
		try {
			SaveData store = SaveData.open("Bank", true);
			if (store.getSaveNum() > 0) {
				byte[] data = store.loadBytes(1);
				ByteArrayInputStream bytes = new ByteArrayInputStream(data);
				DataInputStream input = new DataInputStream(bytes);
				value = input.readInt();
				bytes.close();
				input.close();
			}
			store.close();
		} catch (Exception ex) {
		}
		credits = value;
	}

	public void onPause() {
	}

	public void postIdle() {
		mainHandler.post(new IdleTask(this));
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void postPurchase() {
		mainHandler.post(new PurchaseTask(this));
	}

	@Override
	public void run() {
		// State 5 re-posts the purchase, 6 does nothing, and any state without a case, such as 0,
		// sends the SMS directly.
		switch (state) {
		case 1:
			postIdle();
			break;
		case 2:
			onStart();
			break;
		case 3:
			onPause();
			break;
		case 4:
			onResume();
			break;
		case 5:
			postPurchase();
			break;
		case 6:
			break;
		default:
			sendSms();
		}
	}
}
