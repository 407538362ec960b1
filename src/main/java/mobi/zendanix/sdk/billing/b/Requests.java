/*
 * Builds the request for the app's billing configuration. The path is app_config/ plus the package
 * name plus .json, and the JSON reply is wrapped in an AppConfig.
 */
package mobi.zendanix.sdk.billing.b;

import mobi.zendanix.sdk.billing.BillingSDK;
import mobi.zendanix.sdk.billing.b.a.AppConfig;
import mobi.zendanix.sdk.server.ServerRequest;

import org.json.JSONObject;

public class Requests {
	// 应用配置的请求，以应用的包名区分
	public static ServerRequest appConfig(BillingSDK billingSDK) {
		return new ServerRequest("app_config/"
				+ billingSDK.getContext().getPackageName() + ".json") {
			@Override
			public Object parse(JSONObject json) {
				return new AppConfig(json);
			}
		};
	}
}
