/*
 * Describes one server call: the path joined to the server address, and how its JSON reply becomes
 * the callback's result.
 */
package mobi.zendanix.sdk.server;

import org.json.JSONObject;

public abstract class ServerRequest {
	private String path;

	public ServerRequest(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	// 在后台线程把服务器的应答变成回调收到的结果
	public abstract Object parse(JSONObject json) throws Exception;
}
