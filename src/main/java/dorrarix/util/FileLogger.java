package dorrarix.util;

import android.content.Context;

import java.io.File;

/**
 * Debug logger for writing to a file; logging is currently disabled.
 */
public class FileLogger {
	private File logFile;
	private static FileLogger fileLogger;
	
	private FileLogger(Context context) {
	}
	
	/**
	 * Creates one shared instance on first use; only the first context passed in is seen.
	 */
	public static FileLogger get(Context context) {
		if (fileLogger == null) {
			fileLogger = new FileLogger(context);
		}
		return fileLogger;
	}
	
	/**
	 * Log with a format and parameters
	 */
	public void log(String message, Object... args) {
		// Args are expanded with the default locale before the message is logged.
		log(String.format(message, args));
	}
	
	public void log(String message) {
	}
}
