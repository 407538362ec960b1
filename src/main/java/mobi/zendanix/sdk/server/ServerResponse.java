/*
 * Base for typed server replies; it keeps the raw JSON for subclasses to read.
 */
package mobi.zendanix.sdk.server;

import org.json.JSONObject;

public class ServerResponse {
	protected JSONObject json;

	public ServerResponse(JSONObject json) {
		this.json = json;
	}

	// 应答存在且服务器没有标为失败（code不为0）
	public static boolean isOK(ServerResponse response) {
		// optInt gives 0 when code is absent, so a reply with no code counts as OK.
		return response != null && response.json.optInt("code") == 0;
	}
}
