// Stand-in for the Unicom SMS payment SDK: the request code of its payment screen.
package com.linktech.linksmspayment.utiltools;

public class ResourceTool {
	public static final int SDK_DATA_REQ = 100;
}
