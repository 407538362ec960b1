/*
 * Maps each payment method to one shared Payment object, filled once when the class loads. Only
 * three screen-based methods are registered, so any other method looks up as null.
 */
package mobi.zendanix.sdk.billing.methods;

import com.linktech.linksmspayment.utiltools.ResourceTool;

import java.util.EnumMap;
import java.util.Map;

import mobi.zendanix.sdk.billing.PaymentMethod;

public class Payments {
	/**
	 * EnumMap keeps its entries in enum order, and get with null gives null instead of throwing.
	 */
	private static Map<PaymentMethod, Payment> methods = new EnumMap<PaymentMethod, Payment>(
			PaymentMethod.class);

	static {
		// Request codes 0, ResourceTool.SDK_DATA_REQ and 1 are distinct, so results from the three
		// screens can be told apart. Each method also has its own broadcast action.
		methods.put(PaymentMethod.CHINA_TELECOM_EWING, new ScreenPayment(
				PaymentMethod.CHINA_TELECOM_EWING, 0,
				"mobi.zendanix.intents.CHINATELECOMEWING_BILLING_COMPLETE"));
		methods.put(PaymentMethod.CHINA_UNICOM, new ScreenPayment(
				PaymentMethod.CHINA_UNICOM, ResourceTool.SDK_DATA_REQ,
				"mobi.zendanix.intents.CHINAUNICOM_BILLING_COMPLETE"));
		methods.put(PaymentMethod.MOKOUPAY, new ScreenPayment(
				PaymentMethod.MOKOUPAY, 1,
				"mobi.zendanix.intents.MOKAUPAY_BILLING_COMPLETE"));
	}

	// 支付方式的实现，没有时为null
	public static Payment get(PaymentMethod paymentMethod) {
		return methods.get(paymentMethod);
	}
}
