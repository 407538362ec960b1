/*
 * A started service that checks once for a newer app version. When online, it requests
 * version/<package>.json. On the background thread it compares version_code with the installed
 * versionCode. On the main thread it opens the returned download address in a viewer. It stops
 * itself after the answer, or at once when offline.
 */
package mobi.zendanix.sdk.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import mobi.zendanix.sdk.ZendaNixSDK;
import mobi.zendanix.sdk.server.ServerCallback;
import mobi.zendanix.sdk.server.ServerRequest;

import org.json.JSONObject;

// 检查更新：服务器上的版本较新时打开其下载地址
public class UpdateService extends Service {
	public static void start(Context context) {
		context.startService(new Intent(context, UpdateService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ZendaNixSDK zendaNixSDK = ZendaNixSDK.getInstance(this);
		if (!zendaNixSDK.isNetworkAvaliable()) {
			stopSelf();
			// With START_NOT_STICKY the system does not restart the service after killing it, so
			// the check is not retried.
			return START_NOT_STICKY;
		}

		zendaNixSDK.makeRequest(new ServerRequest("version/"
				+ getPackageName() + ".json") {
			@Override
			public Object parse(JSONObject json) throws Exception {
				int installed = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
				// The comparison is strictly greater. Server 2 over installed 1 opens the url,
				// while 1 against 1 gives null and nothing opens. A missing field throws, which
				// also ends as null.
				return json.getInt("version_code") > installed ? Uri
						.parse(json.getString("url")) : null;
			}
		}, new ServerCallback() {
			@Override
			public void onResonse(Object response) {
				if (response != null) {
					// NEW_TASK is required because a Service starts the activity outside any task.
					startActivity(new Intent(Intent.ACTION_VIEW,
							(Uri) response)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				// This runs for both null and a Uri, so the service always ends after one check.
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}
}
