package app.effects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeliveredReceiver extends BroadcastReceiver {

	final SmsBilling owner;

	DeliveredReceiver(SmsBilling obj) {
		owner = obj;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
