/*
 * Holds one SDK object per process, built from the application context, and gives access to device
 * info, preference storage, and asset and network checks. makeRequest fetches JSON from the server
 * named in the manifest on a new thread and passes it to the request's parse. It then posts the
 * result to the callback on the main thread, with null on any failure. The first getInstance call
 * fixes the context, and later calls ignore theirs.
 */
package mobi.zendanix.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import mobi.zendanix.sdk.device.DeviceInfo;
import mobi.zendanix.sdk.server.ServerCallback;
import mobi.zendanix.sdk.server.ServerRequest;
import mobi.zendanix.sdk.util.Logger;

import org.json.JSONObject;

public class ZendaNixSDK {
	private static ZendaNixSDK instance;

	private Context context;
	private DeviceInfo deviceInfo;
	private Storage storage;

	private ZendaNixSDK(Context context) {
		// The application context is kept instead of the caller's, so the singleton does not hold
		// an activity or service alive.
		this.context = context.getApplicationContext();
		this.deviceInfo = new DeviceInfo(this.context);
		this.storage = new Storage(this.context);
	}

	public static ZendaNixSDK getInstance(Context context) {
		// There is no locking here; only the first call's context is used, and later context
		// arguments are ignored.
		if (instance == null) {
			instance = new ZendaNixSDK(context);
		}

		return instance;
	}

	public DeviceInfo getDeviceInfo() {
		return this.deviceInfo;
	}

	public Storage getStorage() {
		return this.storage;
	}

	public boolean isAssetExists(String name) {
		try {
			// The asset is opened and closed at once to test that it exists. Any IOException, such
			// as a missing file, counts as absent.
			this.context.getAssets().open(name).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isNetworkAvaliable() {
		NetworkInfo info = ((ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	// 在后台请求服务器，在主线程把解析后的结果交给回调，失败时为null
	public void makeRequest(final ServerRequest request,
			final ServerCallback callback) {
		// The handler is bound to the main looper, so the callback runs on the UI thread whichever
		// thread called makeRequest.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Object response = null;
				try {
					// 服务器地址在manifest的meta-data中
					String server = context.getPackageManager()
							.getApplicationInfo(context.getPackageName(),
									PackageManager.GET_META_DATA).metaData
							.getString("zendanix_server");
					String body;
					// The server value and the request path are simply joined. For example,
					// "file:/none/" plus "app_config/pkg.json" gives
					// "file:/none/app_config/pkg.json", so the meta-data value must end with a
					// slash.
					try (Scanner scanner = new Scanner(new URL(server
							+ request.getPath()).openStream(), "UTF-8")) {
						// The \A delimiter matches only at the start of input, so next() returns
						// the whole body as one token. An empty body throws, which gives a null
						// result.
						body = scanner.useDelimiter("\\A").next();
					}
					response = request.parse(new JSONObject(body));
				} catch (Exception e) {
					// Missing meta-data, I/O errors, bad JSON and exceptions from parse all end
					// here, which leaves response null.
					Logger.e(e);
				}

				// The response is copied into a final local so the anonymous Runnable can capture
				// it.
				final Object result = response;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResonse(result);
					}
				});
			}
		}.start();
	}
}
