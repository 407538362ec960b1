/*
 * Keeps string values by key in the app's private "zendanix" SharedPreferences file; a key that
 * was never written reads back as null.
 */
package mobi.zendanix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {
	private SharedPreferences preferences;

	Storage(Context context) {
		this.preferences = context.getSharedPreferences("zendanix",
				Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return this.preferences.getString(key, null);
	}

	public void putString(String key, String value) {
		// commit writes to disk before returning, so a value written here can be read at once.
		this.preferences.edit().putString(key, value).commit();
	}
}
