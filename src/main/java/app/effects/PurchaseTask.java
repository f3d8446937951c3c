/*
 * Runs on SmsBilling's handler after a purchase starts. While certPending is false, it shows a
 * toast and ends the purchase with status 2. Otherwise it passes pendingMessage and the shared
 * callback to the purchase SDK.
 */
package app.effects;

import android.game.activity.GameActivity;
import android.widget.Toast;

class PurchaseTask implements Runnable {

	final SmsBilling owner;

	PurchaseTask(SmsBilling sms) {
		owner = sms;
	}

	@Override
	public void run() {
		if (!SmsBilling.certPending) {
			Toast.makeText(GameActivity.instance,"数字证书申请中请稍后重试"
					,1000).show();
			SmsBilling.status = 2;
			SmsBilling.busy = false;
		} else {
			SmsBilling.purchaseSdk.a(GameActivity.instance, SmsBilling.pendingMessage,
					SmsBilling.callback);
		}
	}
}
