package app.effects;

import android.RXZS_MM.Demo;
import android.widget.Toast;

class PurchaseTask implements Runnable {

	final SmsBilling owner;

	PurchaseTask(SmsBilling sms) {
		owner = sms;
	}

	@Override
	public void run() {
		if (!SmsBilling.certPending) {
			Toast.makeText(Demo.e,"数字证书申请中请稍后重试"
					,1000).show();
			SmsBilling.status = 2;
			SmsBilling.busy = false;
		} else {
			SmsBilling.purchaseSdk.a(Demo.e, SmsBilling.pendingMessage,
					SmsBilling.callback);
		}
	}
}
