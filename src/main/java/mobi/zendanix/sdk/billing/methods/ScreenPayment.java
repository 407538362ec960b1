/*
 * Makes a purchase by opening a payment screen for a result with a fixed request code, then learns
 * the outcome from a broadcast carrying its own action. enable registers the object as a receiver
 * once per context, so init or enable must run before a result can arrive. pay stores the product,
 * amount and listener that onReceive reports. One instance serves every purchase of its method, so
 * a second pay replaces the stored values.
 */
package mobi.zendanix.sdk.billing.methods;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.BillingSDKListener;
import mobi.zendanix.sdk.billing.PaymentMethod;

// 打开运营商的支付界面，由BillingSDK.onActivityResult发出的广播得到结果
class ScreenPayment extends BroadcastReceiver implements Payment {
	private PaymentMethod method;
	private int requestCode;
	private String action;
	/**
	 * This is the context the receiver is registered with; it stays null until enable runs.
	 */
	private Context context;
	private String productId;
	private double amount;
	private BillingSDKListener listener;

	ScreenPayment(PaymentMethod method, int requestCode, String action) {
		this.method = method;
		this.requestCode = requestCode;
		this.action = action;
	}

	@Override
	public void pay(Activity context, String productId, double amount,
			BillingSDKListener billingSDKListener) {
		this.productId = productId;
		this.amount = amount;
		this.listener = billingSDKListener;
		// The intent carries only the product id. The amount stays in this object and is reported
		// from the stored field.
		context.startActivityForResult(new Intent("mobi.zendanix.intents.PAY")
				.putExtra("productId", productId), requestCode);
	}

	@Override
	public void init(BillingSDK billingSDK) {
		enable(billingSDK);
	}

	@Override
	public void enable(BillingSDK billingSDK) {
		// 同一个Context只注册一次
		if (context != billingSDK.getContext()) {
			context = billingSDK.getContext();
			context.registerReceiver(this, new IntentFilter(action));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing success extra reads as -1 and is reported as error -1. Only exactly 1 counts
		// as paid; for example, 0 becomes onTransactionError(0, message).
		int success = intent.getIntExtra("success", -1);
		if (success == 1) {
			// The product id is passed in the place of the listener's order id.
			listener.onTransactionFinished(method, productId, amount);
		} else {
			listener.onTransactionError(success,
					intent.getStringExtra("message"));
		}
	}
}
