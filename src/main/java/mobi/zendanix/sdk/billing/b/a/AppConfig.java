/*
 * Reads billing settings from the server's JSON reply. Each getter returns null when its field is
 * absent from the reply.
 */
package mobi.zendanix.sdk.billing.b.a;

import mobi.zendanix.sdk.server.ServerResponse;

import org.json.JSONObject;

public class AppConfig extends ServerResponse {
	public AppConfig(JSONObject json) {
		super(json);
	}

	public String getCustomeServiceInfo() {
		return json.optString("customer_service_info", null);
	}

	// 服务器启用的支付方式，以逗号分隔
	public String getPaymentMethods() {
		return json.optString("payment_methods", null);
	}
}
