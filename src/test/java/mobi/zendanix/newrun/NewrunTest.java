/*
 * Robolectric tests of the Newrun game activity and the static methods the game calls: screen
 * setup on start, sendString commands, the payment flow with replayed screens, error toasts, and
 * the device id, memory and signature values. Each test starts with new singletons pointing at a
 * server address that holds no files, so server requests fail and defaults apply.
 */
package mobi.zendanix.newrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Scanner;

import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.PaymentMethod;
import mobi.zendanix.sdk.update.UpdateService;
import mobi.zendanix.smrun.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NewrunTest {
	private Newrun newrun;

	@Before
	public void setUp() throws Exception {
		// file:/none/ has no files under it, so every request fails and the SDK keeps its
		// defaults.
		NewrunLauncher.fresh("file:/none/");
		newrun = Robolectric.buildActivity(Newrun.class).setup().get();
	}

	@Test
	public void startShowsTheGameFullScreen() {
		ViewGroup content = newrun.findViewById(android.R.id.content);
		// The game view must be the first child of the content view.
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		// All three flags are expected together, giving immersive full screen with the navigation
		// bar hidden.
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, newrun.getWindow().getDecorView()
				.getSystemUiVisibility());
		// The first broadcast after setup must be the resume announcement.
		assertEquals("mobi.zendanix.intents.ACTIVITY_RESUMED", shadowOf(newrun)
				.getBroadcastIntents().get(0).getAction());
		assertEquals(UpdateService.class.getName(), shadowOf(newrun).getNextStartedService()
				.getComponent().getClassName());
	}

	@Test
	public void sendStringVibratesOrToasts() {
		// The vibrator command must vibrate for 400 ms.
		Newrun.sendString("vibrator");
		assertEquals(400, shadowOf((Vibrator) newrun.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
		Newrun.sendString("ad_list");
		Newrun.sendString("ad_popup");
		Newrun.sendString("feed_back");
		// These three commands show no toast, while another word such as hello is shown as a
		// toast.
		assertEquals(0, ShadowToast.shownToastCount());
		Newrun.sendString("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payBuysTheItem() throws Exception {
		Newrun.sendString("pay3");
		// answer runs the pay screen, which reports unpaid, so the latest toast is the failure
		// message.
		Intent screen = NewrunLauncher.answer(newrun);
		// The screen receives the product id taken from the pay_3 string resource.
		assertEquals(newrun.getString(R.string.pay_3), screen.getStringExtra("productId"));
		assertEquals("服务器返回：支付发生错误，支付失败", ShadowToast.getTextOfLatestToast());
		// Request code 1 with the ordinal of UPAY_RESULT_SUCCESS is passed directly as a
		// successful result.
		newrun.onActivityResult(1, BillingSDK.PayResult.UPAY_RESULT_SUCCESS.ordinal(), null);
		// Waits up to a second for a second toast to appear.
		NewrunLauncher.waitFor(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentErrorsAreToasted() {
		// CHINA_MOBILE has no registered Payment, so startPay must report that no payment method
		// is available.
		BillingSDK.getInstance(newrun).startPay(newrun, PaymentMethod.CHINA_MOBILE, "item1", newrun);
		assertEquals("服务器返回：支付发生错误，无可用的支付方式", ShadowToast.getTextOfLatestToast());
		// Calling the activity's own listener directly must still give the error toast, with the
		// product id appended.
		newrun.onTransactionFinished(PaymentMethod.MOKOUPAY, "item0", 0);
		assertEquals("服务器返回：支付发生错误 + item0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getDeviveIdIsTheWifiMac() {
		WifiManager wifi = (WifiManager) newrun.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(wifi).setConnectionInfo(info);
		// The id is the MAC address with its colons removed.
		assertEquals("aabbccddeeff", Newrun.getDeviveId());
		// Disabling wifi must neither change the id nor turn wifi back on.
		wifi.setWifiEnabled(false);
		assertEquals("aabbccddeeff", Newrun.getDeviveId());
		assertFalse(wifi.isWifiEnabled());
		shadowOf(info).setMacAddress(null);
		// A null MAC must give an empty string, not null.
		assertEquals("", Newrun.getDeviveId());
	}

	@Test
	public void getPhoneMemoryInfoIsMemTotalInMB() throws Exception {
		// The expected value comes from the host's /proc/meminfo first line (MemTotal, in kB) with
		// non-digits stripped, divided by 1024. For example, 16384000 kB gives 16000.
		String kB = new Scanner(new File("/proc/meminfo")).nextLine().replaceAll("\\D", "");
		assertEquals(String.valueOf(Long.parseLong(kB) / 1024), Newrun.GetPhoneMemoryInfo());
	}

	@Test
	public void getKeyIdIsTheFirstSignaturesDigest() {
		shadowOf(newrun.getPackageManager()).getInternalMutablePackageInfo(newrun.getPackageName())
				.signatures = new Signature[] { new Signature("01"), new Signature("02") };
		assertEquals("v4tFMNjSRt10rFOhNHG7oXlB3/c=", Newrun.getKeyId());
	}
}
