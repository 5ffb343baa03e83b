/*
 * Throttle that lets a call through at most once per interval milliseconds, measured on the
 * monotonic clock.
 */
package cn.dramerix.tools;

/**
 * 节流器：每 interval 毫秒最多放行一次，第一次总是放行
 */
public class Frequency {

	private final long interval;
	private long last;
	/**
	 * Needed because last starts at 0 and nanoTime has an arbitrary origin, so the first call
	 * cannot rely on the time difference.
	 */
	private boolean started = false;

	public Frequency(long interval) {
		this.interval = interval;
	}

	/**
	 * Synchronized so two threads cannot both pass in the same interval. Example with interval
	 * 1000: calls at 0, 500 and 1000 ms return true, false, true.
	 */
	public synchronized boolean toRun() {
		long now = System.nanoTime() / 1000000L;
		if (!started || now - last >= interval) {
			started = true;
			last = now;
			return true;
		}
		return false;
	}
}
