package com.melmerio.page.widget.body.custom;

import android.os.SystemClock;

import java.text.SimpleDateFormat;

/**
 * Updates the time text of a {@link TimeDigitalClock} once per second.
 */
class TimeTickRunnable implements Runnable {
	final TimeDigitalClock clock;

	TimeTickRunnable(TimeDigitalClock clock) {
		this.clock = clock;
	}

	/**
	 * Updates the TextView to show the current time.
	 */
	public void run() {
		if (!clock.attached) {
			return;
		}

		// 24-hour time. A new formatter is built on every tick.
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("HH:mm:ss");
		clock.setText(bartDateFormat.format(System.currentTimeMillis()));

		// Run again at the start of the next second.
		clock.invalidate();
		long now = SystemClock.uptimeMillis();
		// Rounds up to the next whole second of uptime. For example, 12345 gives 13000.
		long next = now + (1000 - now % 1000);

		clock.handler.removeCallbacks(clock.ticker);
		clock.handler.postAtTime(clock.ticker, next);
	}
}
