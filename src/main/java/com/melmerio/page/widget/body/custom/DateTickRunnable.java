package com.melmerio.page.widget.body.custom;

import android.os.SystemClock;
import android.text.format.DateFormat;

/**
 * Updates the date text of a {@link DigitalClock} once per second.
 */
class DateTickRunnable implements Runnable {
	final DigitalClock clock;

	DateTickRunnable(DigitalClock clock) {
		this.clock = clock;
	}

	/**
	 * Updates the TextView to show the current date.
	 */
	public void run() {
		if (!clock.attached) {
			return;
		}

		clock.calendar.setTimeInMillis(System.currentTimeMillis());
		clock.setText(DateFormat.format("EEEE yyyy-MM-dd", clock.calendar));

		// Run again at the start of the next second.
		clock.invalidate();
		long now = SystemClock.uptimeMillis();
		// Rounds up to the next whole second of uptime. For example, 12345 gives 13000.
		long next = now + (1000 - now % 1000);

		clock.handler.removeCallbacks(clock.ticker);
		clock.handler.postAtTime(clock.ticker, next);
	}
}
