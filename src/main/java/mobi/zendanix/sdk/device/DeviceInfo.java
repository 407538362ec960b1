/*
 * Reads device identifiers through the system TelephonyManager. getImsi gives the SIM's subscriber
 * id, which is null when none is available.
 */
package mobi.zendanix.sdk.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public String getImsi() {
		return ((TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}
}
