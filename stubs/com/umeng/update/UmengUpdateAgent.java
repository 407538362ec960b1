// Stand-in for Umeng's update service: logs the call.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static void update(Context context) {
		// This only logs, whereas Umeng's update checks Umeng's server for a newer version and
		// prompts the user.
		Log.i("UmengUpdateAgent", "update");
	}
}
