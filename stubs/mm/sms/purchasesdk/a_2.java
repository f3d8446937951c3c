/*
 * Stand-in for the SMS billing SDK's purchase listener (the SDK itself is not available here).
 * Called members only.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface a_2 {
	/** The SDK finished its start-up. */
	void a(int code);

	/** An order finished; codes 1001 and 1214 mean paid. */
	void a(int code, HashMap result);
}
