package app.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsBillingTest {
	@Test
	public void aPurchaseEndsUnpaid() {
		SmsBilling.initSdk();
		SmsBilling billing = new SmsBilling();
		billing.startPurchase("PAYCODE");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(billing.isBusy());
		assertEquals(2, billing.getStatus());
		assertEquals(0, billing.getCredits());
	}
}
