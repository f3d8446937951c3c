/*
 * Receives results from the purchase SDK and writes them into SmsBilling's static state.
 */
package app.effects;

import java.util.HashMap;

class PurchaseCallback implements mm.sms.purchasesdk.a_2 {

	PurchaseCallback() {
	}

	@Override
	public void a(int code) {
		SmsBilling.certPending = true;
	}

	@Override
	public void a(int code, HashMap map) {
		// Codes 1001 and 1214 add one credit and set status 0; any other code sets status 2.
		if (code != 1001 && code != 1214) {
			SmsBilling.status = 2;
		} else {
			SmsBilling.credits = SmsBilling.credits + 1;
			SmsBilling.status = 0;
		}
		SmsBilling.busy = false;
	}
}
