/*
 * Static caps of 100 exceptions overall and 5 per type, with a disabled flag and shared counters.
 */
package dorrarix.util;

import java.util.Map;

public class ErrorReporter {
	public static final int MAX_NUM_EXCEPTIONS = 100;
	public static final int MAX_NUM_EXCEPTIONS_PER_TYPE = 5;
	
	protected static boolean mDisabled;
	protected static int mExceptionCount;
    protected static Map<String,Integer> mErrorCountMap;
}
