package dorrarix.async;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides access to shared background thread pools.
 */
public class ThreadingServices {

	private static final ThreadingServices INSTANCE = new ThreadingServices();
	
	final ScheduledExecutorService scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
	final ExecutorService executorService = Executors.newCachedThreadPool();

	static final String LOG_TAG = ThreadingServices.class.getSimpleName();

	/**
	 * @return The current application's instance of the ThreadingServices
	 *         singleton.
	 */
	public static ThreadingServices get() {
		return INSTANCE;
	}

	/**
	 * Run a task immediately, asynchronously, in the background.
	 * 
	 * @param task
	 *            Task to be run in the background, asynchronously.
	 */
	public <T> Future<T> submit(Callable<T> task) {
		return executorService.submit(task);
	}
	
	public Future<?> submit(Runnable task) {
		return executorService.submit(task);
	}

	/**
	 * Schedule a Callable for execution some time in the future on the
	 * background thread pool.
	 * 
	 * @param task
	 *            Task to be run in the background.
	 * @param delay
	 *            Amount of time to wait before running the task.
	 * @param units
	 *            Units for the delay time above.
	 */
	public <V> void schedule(final Callable<V> task, long delay, TimeUnit units) {
		scheduledExecutorService.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					executorService.submit(task);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Error submiting task", e);
				}
			}
		}, delay, units);
	}

	/**
	 * Schedule a Runnable for execution some time in the future on the
	 * background thread pool.
	 * 
	 * @param task
	 *            Task to be run in the background.
	 * @param delay
	 *            Amount of time to wait before running the task.
	 * @param units
	 *            Units for the delay time above.
	 */
	public void schedule(final Runnable task, long delay, TimeUnit units) {
		scheduledExecutorService.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					executorService.submit(task);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Error submiting task", e);
				}
			}
		}, delay, units);
	}

	public <T> void submit(final AutoRetryAsyncTask<T> task, final AsyncCallback<T> listener) {
		submit(new Runnable() {
			public void run() {
				try {
					task.run(listener);
				} catch (Exception e) {
					listener.onFailure(e);
				}
			}
		});
	}

}
