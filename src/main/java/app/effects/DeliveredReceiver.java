/*
 * Broadcast receiver that SmsBilling registers for delivery reports; onReceive ignores every
 * broadcast.
 */
package app.effects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeliveredReceiver extends BroadcastReceiver {

	final SmsBilling owner;

	DeliveredReceiver(SmsBilling sms) {
		owner = sms;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
