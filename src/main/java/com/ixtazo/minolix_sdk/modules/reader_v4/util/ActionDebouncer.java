package com.ixtazo.minolix_sdk.modules.reader_v4.util;

import java.util.Timer;
import java.util.TimerTask;

public class ActionDebouncer {

	private Timer debouncer;
	private int debounceTimeMillis;
	private int deadManTimeMillis;
	/**
	 * Negative means no burst is in progress; otherwise it holds the time of the burst's first
	 * call.
	 */
	private long firstEventQueueTime = -1;
	private String threadName;

	public ActionDebouncer(int debounceTimeMillis, int deadManTimeMillis, String threadName) {
		this.debounceTimeMillis = debounceTimeMillis;
		this.deadManTimeMillis = deadManTimeMillis;
		this.threadName = threadName;
	}

	/**
	 * Each call replaces any pending task with this one, so only the latest task runs after
	 * debounceTimeMillis of quiet. Example with 200/1000: calls every 100 ms keep rescheduling
	 * until 1000 ms after the first, then the task runs inline.
	 */
	public void debounceAction(TimerTask timerTask) {
		long now = System.currentTimeMillis();
		// debounce time of new events
		if (firstEventQueueTime < 0) {
			firstEventQueueTime = now;
			debouncer = new Timer(threadName);
			debouncer.schedule(endBurstThen(timerTask), debounceTimeMillis);
		} else {
			// but only within a certain threshold
			if (now - firstEventQueueTime < deadManTimeMillis) {
				// cancel previously scheduled run, if any
				debouncer.cancel();
				// schedule a new one
				debouncer = new Timer(threadName);
				debouncer.schedule(endBurstThen(timerTask), debounceTimeMillis);
			} else {
				// dead man time expired, run right now!
				firstEventQueueTime = -1;
				// Cancels the pending timer so the superseded task cannot run as well, then runs
				// this one on the caller's thread.
				debouncer.cancel();
				timerTask.run();
			}
		}
	}

	private TimerTask endBurstThen(final TimerTask timerTask) {
		return new TimerTask() {
			@Override
			public void run() {
				firstEventQueueTime = -1;
				timerTask.run();
			}
		};
	}

	/**
	 * Clear the current debouncer and the cached time
	 */
	public void clear() {
		// The burst start time is reset only when a timer has been created.
		if (debouncer != null) {
			debouncer.cancel();
			firstEventQueueTime = -1;
		}
	}

}
