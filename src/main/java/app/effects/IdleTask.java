/*
 * Runnable posted by SmsBilling.postIdle; run does nothing.
 */
package app.effects;

class IdleTask implements Runnable {

	final SmsBilling owner;

	IdleTask(SmsBilling sms) {
		owner = sms;
	}

	@Override
	public void run() {
	}
}
