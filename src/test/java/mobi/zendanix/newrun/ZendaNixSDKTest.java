/*
 * Robolectric tests of the billing setup and update check, with the stubs/server directory read as
 * a file: URL. They check that the SIM's IMSI picks the payment methods and that the server
 * configuration replaces the default customer service text. They also check that enabled methods
 * deliver screen results to the listener, that a failed request keeps the default text, and that
 * only a newer server version opens its address. The calls list records outcomes as strings for
 * comparison.
 */
package mobi.zendanix.newrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.linktech.linksmspayment.utiltools.ResourceTool;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.BillingSDKListener;
import mobi.zendanix.sdk.billing.PaymentMethod;
import mobi.zendanix.sdk.update.UpdateService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZendaNixSDKTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * getCustomeServiceInfo returns this text until a server configuration replaces it.
	 */
	private static final String DEFAULT_INFO = "客服电话：000-00000000 QQ：000000000";
	private Application app = RuntimeEnvironment.getApplication();
	private List<String> calls = new ArrayList<String>();
	/**
	 * Records each outcome in order, as method and order id, or as code and message.
	 */
	private BillingSDKListener listener = new BillingSDKListener() {
		public void onTransactionFinished(PaymentMethod method, String orderId, double price) {
			calls.add(method + " " + orderId);
		}

		public void onTransactionError(int errorCode, String message) {
			calls.add(errorCode + " " + message);
		}
	};

	@Test
	public void carrierChoosesThePaymentMethods() throws Exception {
		// Every case below runs with no active network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Each case pairs an IMSI with the first list BillingSDK logs: the first IMSI gives
		// [CHINA_UNICOM], the second [CHINA_TELECOM_EWING], and null gives an empty list.
		String[][] cases = { { "460010000000000", "[CHINA_UNICOM]" },
				{ "460030000000000", "[CHINA_TELECOM_EWING]" }, { null, "[]" } };
		for (String[] imsi : cases) {
			// Each case starts with new singletons, so init runs again with this IMSI.
			NewrunLauncher.fresh("file:/none/");
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
					.setSubscriberId(imsi[0]);
			// The log is cleared so that get(0) is the first BillingSDK line from this init.
			ShadowLog.clear();
			BillingSDK.getInstance(app).init();
			assertEquals(imsi[1], ShadowLog.getLogsForTag("BillingSDK").get(0).msg);
		}
	}

	@Test
	public void serverConfigEnablesMethodsWhoseResultsReachTheListener() throws Exception {
		// The stubs/server directory as a file: URL makes requests read its JSON files.
		NewrunLauncher.fresh(new File("stubs/server").toURI().toString());
		BillingSDK sdk = BillingSDK.getInstance(app);
		sdk.init();
		// Waits until the configuration reply has replaced the default text.
		NewrunLauncher.waitFor(() -> !sdk.getCustomeServiceInfo().equals(DEFAULT_INFO));
		assertEquals("客服电话：400-000-0000 QQ：100000", sdk.getCustomeServiceInfo());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.startPay(activity, PaymentMethod.CHINA_TELECOM_EWING, "item1", listener);
		// Per the expected calls below, request code 0 with resultCode 0 is paid, and 3 is a user
		// cancel reported with code 0.
		sdk.onActivityResult(activity, 0, 0, new Intent().putExtra("resultCode", 0));
		sdk.onActivityResult(activity, 0, 0, new Intent().putExtra("resultCode", 3));
		sdk.startPay(activity, PaymentMethod.CHINA_UNICOM, "item2", listener);
		// For the SDK_DATA_REQ screen, result 0 is success, and result 1 is an error whose
		// errorstr becomes the message.
		sdk.onActivityResult(activity, ResourceTool.SDK_DATA_REQ, 0, new Intent().putExtra("result", 0));
		sdk.onActivityResult(activity, ResourceTool.SDK_DATA_REQ, 0,
				new Intent().putExtra("result", 1).putExtra("errorstr", "余额不足"));
		sdk.startPay(activity, PaymentMethod.MOKOUPAY, "item3", listener);
		// Request code 1 with no data counts as a MOKOUPAY success.
		sdk.onActivityResult(activity, 1, 0, null);
		// Lets queued broadcasts reach the receivers before the list is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("CHINA_TELECOM_EWING item1", "0 用户主动取消支付",
				"CHINA_UNICOM item2", "0 余额不足", "MOKOUPAY item3"), calls);
	}

	@Test
	public void failedRequestKeepsTheDefaultInfo() throws Exception {
		NewrunLauncher.fresh("file:/none/");
		BillingSDK.getInstance(app).init();
		// Waits the full second so the failing request has finished before the check.
		NewrunLauncher.waitFor(() -> false);
		assertEquals(DEFAULT_INFO, BillingSDK.getInstance(app).getCustomeServiceInfo());
	}

	@Test
	public void onlyANewerVersionOpensItsAddress() throws Exception {
		// The stub server's version file is newer than the installed app, so its url is opened.
		assertEquals("http://127.0.0.1:8642/newrun.apk", update(new File("stubs/server")));
		// version_code 1 is not above the installed version, so no address opens.
		Files.write(new File(folder.newFolder("version"), "mobi.zendanix.smrun.json").toPath(),
				"{\"version_code\": 1, \"url\": \"x\"}".getBytes());
		assertNull(update(folder.getRoot()));
	}

	private String update(File server) throws Exception {
		NewrunLauncher.fresh(server.toURI().toString());
		UpdateService service = Robolectric.buildService(UpdateService.class).create()
				.startCommand(0, 1).get();
		// The service stops itself after its callback, which marks the check as done.
		NewrunLauncher.waitFor(() -> shadowOf(service).isStoppedBySelf());
		Intent view = shadowOf(service).getNextStartedActivity();
		// Gives the address that was opened, or null when no activity was started.
		return view == null ? null : view.getDataString();
	}
}
