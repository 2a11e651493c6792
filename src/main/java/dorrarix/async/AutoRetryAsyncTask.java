/*
 * Wraps an AsyncCallable so that any failure, whether reported through the callback or thrown from
 * run, makes the whole operation run again later on the shared scheduler. Success goes straight to
 * the caller's callback. The delay field belongs to the instance, is shared by every retry and is
 * never reset.
 */
package dorrarix.async;

import android.util.Log;

import java.util.concurrent.TimeUnit;

public class AutoRetryAsyncTask<V> implements AsyncCallable<V> {
	final AsyncCallable<V> inner;
	long delay = 1;// 1 sec
	long maxDelay = 3600;// 1 hour
	final static String LOG_TAG = AutoRetryAsyncTask.class.getSimpleName();

	public AutoRetryAsyncTask(AsyncCallable<V> inner) {
		this.inner = inner;
	}

	public static <V> AutoRetryAsyncTask<V> wrap(AsyncCallable<V> inner) {
		return new AutoRetryAsyncTask<V>(inner);
	}

	@Override
	public void run(final AsyncCallback<V> listener) {
		try {
			inner.run(new AsyncCallback<V>() {

				@Override
				public void onSuccess(V t) {
					listener.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable cause) {
					// Passing this callback rather than the caller's means a retried run wraps it
					// again, so later failures also come back into the retry path.
					maybeRetryOnException(this, cause);
				}

			});
		} catch (Exception e) {
			maybeRetryOnException(listener, e);
		}
	}

	private void maybeRetryOnException(AsyncCallback<V> listener, Throwable t) {
		if (shouldRetry(t)) {
			Log.w(LOG_TAG, "Retrying operation after exception", t);
			doRetry(listener);
		} else {
			Log.w(LOG_TAG, "Ignoring non-retryable exception in AutoRetryTask", t);
			listener.onFailure(t);
		}
	}

	private boolean shouldRetry(Throwable t) {
		// every exception is treated as retryable
		return true;
	}

	private void doRetry(final AsyncCallback<V> listener) {
		ThreadingServices ts = ThreadingServices.get();
		// The delay doubles before scheduling, so retries wait 2, 4, 8 … 2048 seconds; then 4096
		// is capped to 3600 and every later retry waits an hour.
		delay = Math.min(maxDelay, delay * 2);
		Log.d(LOG_TAG, "Scheduling retry in " + delay + "s");
		ts.schedule(new Runnable() {

			public void run() {
				try {
					AutoRetryAsyncTask.this.run(listener);
				} catch (Exception e) {
					listener.onFailure(e);
				}
			}

		}, delay, TimeUnit.SECONDS);

	}
}
