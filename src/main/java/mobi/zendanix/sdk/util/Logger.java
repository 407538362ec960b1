/*
 * Logs an exception at error level under the tag ZendaNix, with its text and stack trace.
 */
package mobi.zendanix.sdk.util;

import android.util.Log;

public class Logger {
	public static void e(Throwable e) {
		Log.e("ZendaNix", e.toString(), e);
	}
}
