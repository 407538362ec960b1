/*
 * Hosts the Cocos2d-x game view, which is backed by the native "game" library, and bridges it to
 * Android services and to billing. The static helpers reach the activity through s_instance, which
 * is set in onCreate, so none of them may run before onCreate. A "payN" string passed to
 * sendString becomes the pay_N string resource, and that resource is handed to BillingSDK.startPay
 * as the product id. BillingSDK answers through onTransactionFinished or onTransactionError, and a
 * success is passed to the native paymentCompleted on the GL thread. onResume reapplies sticky
 * immersive mode and passes the lifecycle event on to analytics and billing.
 */
package mobi.zendanix.newrun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.BillingSDKListener;
import mobi.zendanix.sdk.billing.PaymentMethod;
import mobi.zendanix.sdk.update.UpdateService;
import mobi.zendanix.smrun.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@SuppressLint("NewApi")
public class Newrun extends Cocos2dxActivity implements BillingSDKListener {
	private static String TAG = Newrun.class.getCanonicalName();
	/**
	 * Assigned in onCreate. Every static helper and both billing callbacks dereference it, so they
	 * all depend on onCreate having run first.
	 */
	public static Newrun s_instance;
	private static BillingSDK billingSDK;

	private static int s_payID = -1;
	/**
	 * These are the only purchase numbers sendString accepts. Each one needs a matching
	 * R.string.pay_N resource, or the reflective lookups in pay and onTransactionFinished fail for
	 * that number.
	 */
	private static int[] payCodeID = {1, 2, 3, 4, 5,
									  6, 7, 8, 9, 10, 11};
	static {
        // Runs once when the class loads, so paymentCompleted has its native implementation before
        // any payment can complete.
        System.loadLibrary("game");
    }

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.update(this);
		Newrun.s_instance = this;
		// getInstance returns the same singleton if the activity is recreated. init must run
		// before any startPay call because it builds the list of payment methods that startPay
		// chooses from.
		Newrun.billingSDK = BillingSDK.getInstance(this);
		Newrun.billingSDK.init();
		Newrun.billingSDK.setGameName(Newrun.s_instance.getString(R.string.app_name));
		Newrun.billingSDK.setServicePhone(Newrun.s_instance
				.getString(R.string.service_phone_num));

		UpdateService.start(this);

		// The listener fires on every visibility change, such as a swipe that reveals the bars,
		// and puts the bars back into hidden sticky mode each time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow()
					.getDecorView()
					.setOnSystemUiVisibilityChangeListener(
							new View.OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(int visibility) {
									Newrun.this.toggleHideyBar();
								}
							});
		}

	}

	@SuppressLint("NewApi")
	public void toggleHideyBar() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Hide the navigation and status bars in sticky immersive mode.
			int newUiOptions = 0;
			// Because the value starts at zero, each XOR sets its flag exactly once. Applying the
			// same flag twice would clear it again.
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the SDK turn the results of carrier payment screens into its completion broadcasts.
		Newrun.billingSDK.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Immersive mode does not survive leaving the activity, so it is applied again on every
		// resume.
		toggleHideyBar();
		MobclickAgent.onResume(this);
		billingSDK.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Returns the Wi-Fi MAC address with its colons removed, so "aa:bb:cc:dd:ee:ff" becomes
	 * "aabbccddeeff". If Wi-Fi is off, it is switched on to read the address and then switched off
	 * again. Any exception, or a null address, leaves the empty string.
	 */
	public static String getDeviveId() {
		TelephonyManager tel = (TelephonyManager) s_instance
				.getSystemService(Context.TELEPHONY_SERVICE);
		tel.getDeviceId();
		tel.getSubscriberId();
		String strMacAddress = "";

		try {
			WifiManager wifiMgr = (WifiManager) s_instance
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMgr.isWifiEnabled()) {
				WifiInfo info = wifiMgr.getConnectionInfo();

				if (null != info) {
					strMacAddress = info.getMacAddress();
				}
			} else {
				wifiMgr.setWifiEnabled(true);
				WifiInfo info = wifiMgr.getConnectionInfo();

				if (null != info) {
					strMacAddress = info.getMacAddress();
				}
				wifiMgr.setWifiEnabled(false);
			}

		} catch (Exception e) {
			// 捕获所有的异常
			e.printStackTrace();
		}

		strMacAddress = null == strMacAddress ? "" : strMacAddress.replace(":", "");
		return strMacAddress;
	}

	/**
	 * Reads only the first line of /proc/meminfo, which is the total-memory line in kB, and
	 * returns it in MB.
	 */
	public static String GetPhoneMemoryInfo() {
		String path = "/proc/meminfo";
		String ret = null;
		BufferedReader localBufferedReader = null;
		try {
			localBufferedReader = new BufferedReader(new FileReader(path), 8);
			ret = localBufferedReader.readLine();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (localBufferedReader != null) {
					localBufferedReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		int begin = ret.indexOf(':');
		int end = ret.indexOf('k');
		// Takes the text between the first ':' and the first 'k' and trims it, so "MemTotal:
		// 2048000 kB" yields 2048000, which divided by 1024 gives "2000".
		ret = ret.substring(begin + 1, end).trim();
		return String.valueOf(Integer.parseInt(ret) / 1024l);
	}

	/**
	 * Returns the Base64 SHA-1 digest of the first signing certificate. If the package lookup or
	 * the digest algorithm fails, it returns "".
	 */
	public static String getKeyId() {
		String hash = "";
		try {
			// 申请此应用数据的详细信息。
			// 包信息中存储了签名。
			PackageInfo info = s_instance.getPackageManager().getPackageInfo(
					s_instance.getPackageName(), PackageManager.GET_SIGNATURES);

			// 签名是一组，只取第一个。
			for (Signature signature : info.signatures) {
				// 计算签名的SHA摘要。
				MessageDigest mMessageDigest = MessageDigest
						.getInstance("SHA");
				mMessageDigest.update(signature.toByteArray());
				final String key = Base64.encodeToString(
						mMessageDigest.digest(), Base64.DEFAULT);
				// Base64.DEFAULT inserts line breaks, so spaces and newlines are stripped to leave
				// a single token.
				hash = key.replaceAll(" ", "");
				hash = hash.replaceAll("\n", "");
				break;
			}

		} catch (PackageManager.NameNotFoundException e) {
			hash = "";
		} catch (NoSuchAlgorithmException e) {
			hash = "";
		}

		return hash;
	}

	/**
	 * Implemented in the native library. It is only called on the GL thread, from
	 * onTransactionFinished.
	 */
	public static native void paymentCompleted(int payID);

	/**
	 * Toasts must be shown on the UI thread, so this method can be called from the GL thread.
	 */
	private static void makeToast(final String content) {
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Newrun.s_instance, content, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Dispatches on the text it receives. "pay" plus a payCodeID value starts a purchase, so
	 * "pay3" calls pay(3) while "pay12" falls through to a toast. "vibrator" vibrates for 400 ms.
	 * ad_list, ad_popup and feed_back do nothing. Any other text is shown as a toast.
	 */
	public static void sendString(final String content) {
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int payCode = -1;
				for (int i = 0; i < payCodeID.length; ++i) {
					String payCodeStr = "pay" + payCodeID[i];
					if (payCodeStr.equals(content)) {
						payCode = payCodeID[i];
						break;
					}
				}
				if (payCode != -1) {
					pay(payCode);
				} else if (content.equals("vibrator")) {
					Vibrator vibrator = ((Vibrator) Newrun.s_instance.getSystemService(VIBRATOR_SERVICE));
					vibrator.vibrate(400);
				} else if (content.equals("ad_list")) {

				} else if (content.equals("ad_popup")) {

				} else if (content.equals("feed_back")) {

				} else {
					Newrun.makeToast(content);
				}
			}
		});
	}

	/**
	 * Reads R.string.pay_N by reflection, so pay(3) uses the value of R.string.pay_3 as the
	 * product id. A missing field is only logged and produces no listener callback. Nothing
	 * happens if billingSDK has not been created yet.
	 */
	private static void pay(int id) {
		if (Newrun.billingSDK != null) {
			try {
				String itemId = Newrun.s_instance.getString(R.string.class.
						getDeclaredField("pay_" + id).getInt(Newrun.s_instance));
				Newrun.billingSDK.startPay(Newrun.s_instance, itemId, Newrun.s_instance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTransactionFinished(PaymentMethod method, final String orderId,
			double price) {
		// Reverse lookup: finds the payCodeID whose pay_N resource value equals the returned
		// orderId. If no value matches, payID stays -1 and an error toast is shown instead.
		int payID = -1;
		for (int i = 0; i < payCodeID.length; ++i) {
			String itemId = "";
			try {
				itemId = Newrun.s_instance.getString(R.string.class.
						getDeclaredField("pay_" + payCodeID[i]).getInt(Newrun.s_instance));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (itemId.equals(orderId)) {
				payID = payCodeID[i];
				break;
			}
		}

		final int paymentId = payID;
		// Native game state is touched only on the GL thread; the toast then posts itself to the
		// UI thread.
		Newrun.s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	if (paymentId != -1) {
            		Newrun.paymentCompleted(paymentId);
        			makeToast("支付成功");
        		} else {
            		makeToast("服务器返回：支付发生错误" + " + " + orderId);
            	}
            }
        });
				
	}

	@Override
	public void onTransactionError(int errorCode, final String message) {
		Newrun.s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	Newrun.makeToast("服务器返回：支付发生错误，" + message);
            }
        });
	}

}
