/*
 * Runs the Newrun activity under Robolectric as a command-line harness. It gives the package a
 * signature, sets up the activity, runs every service the activity started and waits for
 * background requests. It then prints the startup screens and device values and sends each word of
 * -Dsend to Newrun.sendString, printing any payment screen and toast. The tests also use answer,
 * waitFor and fresh to replay a payment screen, let request threads finish and reset singletons.
 */
package mobi.zendanix.newrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import mobi.zendanix.sdk.ZendaNixSDK;
import mobi.zendanix.sdk.billing.BillingSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动器：在Robolectric中运行Newrun，代替原生游戏把-Dsend的每个词交给sendString，
 * 打开游戏要的支付界面并把界面的应答交还给Newrun。
 * mvn -q test -Dtest=NewrunLauncher -Dsend=pay1,vibrator,hello
 */
@RunWith(RobolectricTestRunner.class)
public class NewrunLauncher {
	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the package one signature so getKeyId has something to digest.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(
				app.getPackageName()).signatures = new Signature[] { new Signature("01") };
		Newrun newrun = Robolectric.buildActivity(Newrun.class).setup().get();
		// Robolectric only records startService, so each started service, such as UpdateService,
		// is built from its class name and run through onCreate and onStartCommand.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildService((Class<Service>) Class.forName(service.getComponent()
					.getClassName()), service).create().startCommand(0, 1);
		}
		// The condition never holds, so this waits the full second and lets request threads finish
		// and post their callbacks.
		waitFor(() -> false);
		// Drains and prints every screen opened for a result during startup.
		for (IntentForResult screen; (screen = shadowOf(newrun).getNextStartedActivityForResult()) != null;) {
			System.out.println("界面: " + screen.intent.toUri(0));
		}
		System.out.println("getDeviveId: " + Newrun.getDeviveId());
		System.out.println("GetPhoneMemoryInfo: " + Newrun.GetPhoneMemoryInfo());
		System.out.println("getKeyId: " + Newrun.getKeyId());
		// Without -Dsend the property is empty, and "".split(",") gives one empty word, which is
		// still sent.
		for (String word : System.getProperty("send", "").split(",")) {
			// The count is taken before sending, so only a toast shown by this word is printed.
			int toasts = ShadowToast.shownToastCount();
			Newrun.sendString(word);
			// peek leaves the intent queued, so answer can take it.
			if (shadowOf(newrun).peekNextStartedActivityForResult() != null) {
				System.out.println("支付界面: " + answer(newrun).toUri(0));
			}
			System.out.println(word + " -> "
					+ (ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : ""));
		}
	}

	/** 打开activity要的界面，把界面的应答交还给activity */
	@SuppressWarnings("unchecked")
	static Intent answer(Activity activity) throws Exception {
		// Takes the next screen started for a result and removes it from the queue.
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The screen's class is found by resolving the intent against the manifest and is created
		// with a copy of the intent. Creating it runs onCreate, where a screen such as PayActivity
		// sets its result.
		Activity pay = Robolectric.buildActivity((Class<Activity>) Class.forName(
				activity.getPackageManager().resolveActivity(screen, 0).activityInfo.name),
				new Intent(screen)).create().get();
		// Delivers the screen's result code and data to the waiting activity's onActivityResult.
		shadowOf(activity).receiveResult(screen, shadowOf(pay).getResultCode(),
				shadowOf(pay).getResultIntent());
		// Runs whatever the result posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** 等后台请求，至多一秒 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls at most 50 times, 20 ms apart, idling the main looper each time so posted
		// callbacks run. A condition that becomes true after 3 polls returns after about 60 ms.
		for (int i = 0; i < 50 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Robolectric的静态字段跨测试保留：换新单例，服务器指向url */
	static void fresh(String url) throws Exception {
		// The private static instance fields are cleared by reflection, so the next getInstance
		// builds a new object.
		for (Class<?> type : new Class<?>[] { BillingSDK.class, ZendaNixSDK.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Application app = RuntimeEnvironment.getApplication();
		// Every request reads this meta-data again, so the new address applies at once.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("zendanix_server", url);
	}
}
