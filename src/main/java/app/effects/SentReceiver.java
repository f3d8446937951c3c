/*
 * Handles the sent-SMS broadcast, turning the send result into a credit or a failure status.
 */
package app.effects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SentReceiver extends BroadcastReceiver {

	final SmsBilling owner;

	SentReceiver(SmsBilling sms) {
		owner = sms;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
		// -1 is Activity.RESULT_OK, the result code SmsManager reports for a sent message.
		case -1:
			SmsBilling.credits = SmsBilling.credits + 1;
			SmsBilling.status = 0;
			break;
		default:
			SmsBilling.status = 2;
		}
		SmsBilling.busy = false;
	}
}
