/*
 * Stand-in for the SMS billing SDK's purchase service (the SDK itself is not available here).
 * Called members only. It takes no payment: every order ends unpaid.
 */
package mm.sms.purchasesdk;

import android.content.Context;

public class c_2 {
	/** The code the stand-in's start-up reports. */
	public static final int INIT_FINISHED = 100;
	/** The code every order ends with: not paid. */
	public static final int ORDER_REFUSED = 1110;

	private static c_2 instance;

	public static c_2 a() {
		if (instance == null)
			instance = new c_2();
		return instance;
	}

	/** The application's id and key: nothing to check them against here. */
	public void a(String appId, String appKey) {
	}

	/** Start-up: done at once. */
	public void a(Context context, a_2 listener) {
		listener.a(INIT_FINISHED);
	}

	/** An order: refused, nothing is paid. */
	public void a(Context context, String payCode, a_2 listener) {
		listener.a(ORDER_REFUSED, null);
	}
}
