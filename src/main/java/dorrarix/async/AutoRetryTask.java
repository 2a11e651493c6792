package dorrarix.async;

import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Auto-retry policy wrapper. When the wrapped operation implemented by
 * {@link #inner} fails, it is retried at a later time with a doubling delay.
 */
public class AutoRetryTask implements Runnable {
	final Runnable inner;
	long delay = 1;// 1 sec
	long maxDelay = 3600;// 1 hour
	final static String LOG_TAG = AutoRetryTask.class.getSimpleName();

	public AutoRetryTask(Runnable inner) {
		this.inner = inner;
	}

	@Override
	public void run() {
		try {
			inner.run();
		} catch (Exception e) {
			if (shouldRetry(e)) {
				Log.w(LOG_TAG, "Retrying operation after exception", e);
				doRetry();
			} else {
				Log.w(LOG_TAG, "Ignoring non-retryable exception in AutoRetryTask", e);
			}
		}
	}

	private boolean shouldRetry(Exception e) {
		// every exception is treated as retryable
		return true;
	}

	private void doRetry() {
		ThreadingServices ts = ThreadingServices.get();
		delay = Math.min(maxDelay, delay * 2);
		ts.schedule(this, delay, TimeUnit.SECONDS);
	}
}
