/*
 * Receives a payment's outcome: success with method, order and price, or an error code and
 * message.
 */
package mobi.zendanix.sdk.billing;

public interface BillingSDKListener {
	void onTransactionFinished(PaymentMethod method, String orderId,
			double price);

	void onTransactionError(int errorCode, String message);
}
