/*
 * Lists the payment channels a purchase can use; Payments maps only some of them to
 * implementations.
 */
package mobi.zendanix.sdk.billing;

public enum PaymentMethod {
	CHINA_MOBILE, CHINA_UNICOM_WO_STORE, CHINA_UNICOM, CHINA_TELECOM_EWING, CHINA_TELECOM, MOKOUPAY
}
