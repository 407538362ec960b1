package mobi.zendanix.sdk.billing.methods;

import android.app.Activity;

import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.BillingSDKListener;

// 支付方式
public interface Payment {
	// 支付
	void pay(Activity context, String productId, double amount,
			BillingSDKListener billingSDKListener);

	// 启动时初始化
	void init(BillingSDK billingSDK);

	// 服务器启用时初始化
	void enable(BillingSDK billingSDK);
}
