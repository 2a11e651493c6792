/*
 * Writes Android log lines at debug, warn, error and info priority, each prefixed with the calling
 * method and line and tagged by default with the calling class's simple name. Every priority has
 * the same overload family, and all of them funnel into one four-argument method that drops a
 * message whose level exceeds maxLogLevel or whose text is null. That method walks the current
 * stack to find the first frame outside this class, and createTag and createMessage build the tag
 * and text from it. init sets the global tag and the level ceiling, which starts at 0, so only
 * level-0 messages appear before it runs.
 */
package dorrarix.util;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class L {
	/**
	 * Level given by the short-hand overloads; it passes only when maxLogLevel is at least 1.
	 */
	public static int DEFAULT_LOG_LEVEL = 1;
	public static int maxLogLevel = 0;
	public static String tag = "ctv";
	
	/**
	 * Development builds get ceiling 2, so default-level (1) and level-2 messages pass; other
	 * builds get 0, leaving only level-0 calls.
	 */
	public static void init(Context context, String tag) {
		if (Util.isInDevelopmentMode(context)) {
			init(tag, 2);
		} else {
			init(tag, 0);
		}
	}
	
	public static void init(String tagName, int max) {
		tag = tagName;
		maxLogLevel = max;
	}
	
	
	/*
	 * DEBUG 
	 */
	
	public static void d(String tagName, int level, String msg, Object... args) {
		// args is formatted whenever it is non-null, even when empty, so a literal percent sign in
		// msg must be written as %% unless args is null, as in d().
		if (level <= maxLogLevel && msg != null) {
			LogCaller caller = buidLogCallerObj(msg);
			Log.d(createTag(tagName, caller), createMessage(caller, msg, args));
		}
	}
	
	/*
	 * Short-hand debug methods.
	 * Log level is set to default.
	 */
	public static void d(String msgFormat, String msg, Object... args) {
		if (maxLogLevel >= maxLogLevel) { // just always allow logging
			// When the first string holds %s it is taken as the format and msg becomes its first
			// argument: L.d("User %s", "bob") logs "User bob" at level 1 under the caller's tag.
			// Otherwise the first string becomes the tag: L.d("Net", "done") logs "done" under tag
			// Net.
			if (msgFormat.contains("%s")) {
				Object[] moddedArgs = (args == null || args.length == 0) ? new String[]{ msg } : Util.prepend(args, msg);
				d(null, DEFAULT_LOG_LEVEL, msgFormat, moddedArgs);
			} else {
				d(msgFormat, DEFAULT_LOG_LEVEL, msg, args);
			}
		}
	}
	
	public static void d(int level, String msg, Object... args) {
		d(null, level, msg, args);
	}
	
	public static void d(String msg, Object... args) {
		d(null, DEFAULT_LOG_LEVEL, msg, args);
	}
	
	public static void d() {
		// Passing null as the varargs array leaves args null, so createMessage skips String.format
		// and logs only the caller prefix, such as "[onResume:30] ".
		d(null, DEFAULT_LOG_LEVEL, "", null);
	}
	
	
	/*
	 * WARN 
	 */
	
	public static void w(String tagName, int level, String msg, Object... args) {
		if (level <= maxLogLevel && msg != null) {
			LogCaller caller = buidLogCallerObj(msg);
			Log.w(createTag(tagName, caller), createMessage(caller, msg, args));
		}
	}
	
	/*
	 * Short-hand warn methods.
	 * Log level is set to default.
	 */
	public static void w(String msgFormat, String msg, Object... args) {
		if (maxLogLevel >= maxLogLevel) { // just always allow logging
			// Unlike the debug variant, any percent sign selects the format branch, not only %s,
			// so a first string containing % is treated as a format rather than a tag.
			if (msgFormat.contains("%")) {
				Object[] moddedArgs = (args == null || args.length == 0) ? new String[]{ msg } : Util.prepend(args, msg);
				w(null, DEFAULT_LOG_LEVEL, msgFormat, moddedArgs);
			} else {
				w(msgFormat, DEFAULT_LOG_LEVEL, msg, args);
			}
		}
	}
	
	public static void w(int level, String msg, Object... args) {
		w(null, level, msg, args);
	}
	
	public static void w(String msg, Object... args) {
		w(null, DEFAULT_LOG_LEVEL, msg, args);
	}
	
	public static void w() {
		w(null, DEFAULT_LOG_LEVEL, "", null);
	}
	
	
	/*
	 * ERROR 
	 */
	
	public static void e(String tagName, int level, String msg, Object... args) {
		if (level <= maxLogLevel && msg != null) {
			LogCaller caller = buidLogCallerObj(msg);
			Log.e(createTag(tagName, caller), createMessage(caller, msg, args));
		}
	}
	
	/*
	 * Short-hand error methods.
	 * Log level is set to default.
	 */
	public static void e(String msgFormat, String msg, Object... args) {
		if (maxLogLevel >= maxLogLevel) { // just always allow logging
			if (msgFormat.contains("%")) {
				Object[] moddedArgs = (args == null || args.length == 0) ? new String[]{ msg } : Util.prepend(args, msg);
				e(null, DEFAULT_LOG_LEVEL, msgFormat, moddedArgs);
			} else {
				e(msgFormat, DEFAULT_LOG_LEVEL, msg, args);
			}
		}
	}
	
	public static void e(int level, String msg, Object... args) {
		e(null, level, msg, args);
	}
	
	public static void e(String msg, Object... args) {
		e(null, DEFAULT_LOG_LEVEL, msg, args);
	}
	
	public static void e() {
		e(null, DEFAULT_LOG_LEVEL, "", null);
	}
	
	
	/*
	 * INFO 
	 */
	
	public static void i(String tagName, int level, String msg, Object... args) {
		if (level <= maxLogLevel && msg != null) {
			LogCaller caller = buidLogCallerObj(msg);
			Log.i(createTag(tagName, caller), createMessage(caller, msg, args));
		}
	}
	
	/*
	 * Short-hand info methods.
	 * Log level is set to default.
	 */
	public static void i(String msgFormat, String msg, Object... args) {
		if (maxLogLevel >= maxLogLevel) { // just always allow logging
			if (msgFormat.contains("%")) {
				Object[] moddedArgs = (args == null || args.length == 0) ? new String[]{ msg } : Util.prepend(args, msg);
				i(null, DEFAULT_LOG_LEVEL, msgFormat, moddedArgs);
			} else {
				i(msgFormat, DEFAULT_LOG_LEVEL, msg, args);
			}
		}
	}
	
	public static void i(int level, String msg, Object... args) {
		i(null, level, msg, args);
	}
	
	public static void i(String msg, Object... args) {
		i(null, DEFAULT_LOG_LEVEL, msg, args);
	}
	
	public static void i() {
		i(null, DEFAULT_LOG_LEVEL, "", null);
	}
	
	
	protected static String getSpacing(int num) {
		String s = "";
		// The loop starts at 1, so num of 1 or less yields an empty string and getSpacing(3)
		// yields two pairs, four spaces.
		for (int i = 1; i < num; i++) {
			s += "  ";
		}
		return s;
	}
	
	
	private static LogCaller buidLogCallerObj(String callingMethod) {
		String className = "<unknown>";
		String method = "<unkown>";
		
		// gets callers class and method
		Throwable t = new Throwable().fillInStackTrace();
		StackTraceElement[]  callers = t.getStackTrace();
		int lineNumber = -1;
		
		for (int i = 2; i < callers.length; i++) { // skip this method and the logging method that called it
			Class<?> clazz = callers[i].getClass();
			String caller = callers[i].getClassName();
			// Every frame whose class name equals L's canonical name is passed over, so the frame
			// reported is the code outside this class that started the chain of overloads, however
			// many of them it went through. If no such frame exists, the defaults and -1 stay.
			if (clazz.equals(L.class) || caller.equals(L.class.getCanonicalName())) {
				// ignore classes and their methods if they are part of the logging class
			} else {
				// Keeps only the simple name: "dorrarix.util.PrefsUtil" becomes "PrefsUtil".
				className = caller.substring(caller.lastIndexOf('.') + 1);
				method = callers[i].getMethodName();
				lineNumber  = callers[i].getLineNumber();
				break;
			}
		}
		
		return new LogCaller(className, method, lineNumber);
	}
	
	
	protected static String createTag(String tagName, LogCaller caller) {
		if (tagName == null) {
			// buidLogCallerObj never leaves the class name null, so for its results the tag is the
			// caller's simple class name, and the global tag is used only for a LogCaller whose
			// class is null.
			if (tagName == null && caller.calllingClass != null) {
				tagName = caller.calllingClass;
			} else {
				tagName = tag;
			}
		}
		
		return tagName;
	}
	
	
	protected static String createMessage(LogCaller caller, String msg, Object... args) {
		String message = (args != null ? String.format(Locale.US, msg, args) : msg);
		String lineNumberString = caller.lineNumber > 0 ? ":" + caller.lineNumber : "";
		return String.format(Locale.US, "[%s%s] %s", caller.callingMethod, lineNumberString, message);
	}
	
	
	/**
	 * Holder for the caller found on the stack; its fields are public and mutable.
	 */
	protected static class LogCaller {
		public String calllingClass;
		public String callingMethod;
		public int lineNumber;
		
		public LogCaller(String calllingClass, String callingMethod, int lineNumber) {
			this.calllingClass = calllingClass;
			this.callingMethod = callingMethod;
			this.lineNumber = lineNumber;
		}
	}
}
