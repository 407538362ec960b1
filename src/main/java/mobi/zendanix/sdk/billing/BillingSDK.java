/*
 * A process-wide singleton that chooses payment methods and routes purchases to them. init reads
 * the SIM's IMSI prefix and checks which carrier config assets exist, builds the ordered
 * paymentMethods list from them and initialises each matching Payment. When the network is
 * available, init also asks the server for an app config, which can append further methods and
 * stores customer-service text. startPay without an explicit method uses the first entry in the
 * list. onActivityResult turns carrier payment screen results into completion broadcasts chosen by
 * request code.
 */
package mobi.zendanix.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.linktech.linksmspayment.utiltools.ResourceTool;

import java.util.ArrayList;
import java.util.List;

import mobi.zendanix.sdk.ZendaNixSDK;
import mobi.zendanix.sdk.billing.b.Requests;
import mobi.zendanix.sdk.billing.b.a.AppConfig;
import mobi.zendanix.sdk.billing.methods.Payment;
import mobi.zendanix.sdk.billing.methods.Payments;
import mobi.zendanix.sdk.device.DeviceInfo;
import mobi.zendanix.sdk.server.ServerCallback;
import mobi.zendanix.sdk.server.ServerResponse;
import mobi.zendanix.sdk.util.Logger;
import mobi.zendanix.sdk.util.StringUtil;

public class BillingSDK {
	private static BillingSDK instance;

	/**
	 * Holds the application context rather than the passed activity.
	 */
	private Context context;
	private ZendaNixSDK zendaNixSDK;
	private String gameName;
	private String servicePhone;
	
	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}

	/**
	 * Order matters: startPay without a method picks index 0, so methods found from the SIM come
	 * before MOKOUPAY and before any methods the server adds.
	 */
	private List<PaymentMethod> paymentMethods;

	private BillingSDK(Context context) {
		this.context = context.getApplicationContext();
		this.zendaNixSDK = ZendaNixSDK.getInstance(context);
		this.paymentMethods = new ArrayList<PaymentMethod>();
	}

	public static enum PayResult {
		UPAY_RESULT_SUCCESS, UPAY_RESULT_FAILD
	}

	/**
	 * Created lazily without synchronisation. Only the context from the first call is kept;
	 * contexts passed later are ignored.
	 */
	public static BillingSDK getInstance(Context context) {
		if (instance == null) {
			instance = new BillingSDK(context);
		}

		return instance;
	}

	/**
	 * 初始化付费SDK
	 * 
	 */
	public void init() {		
		DeviceInfo deviceInfo = this.zendaNixSDK.getDeviceInfo();
		String imsi = deviceInfo.getImsi();
		// The IMSI prefix selects a group of carrier methods. Each method is added only if its
		// json asset exists and the method is not already listed, so repeated init calls do not
		// duplicate these methods.
		if (!StringUtil.isEmpty(imsi)) {
			if ((imsi.startsWith("46000") || imsi.startsWith("46002") || imsi
					.startsWith("46007"))) {
				if (zendaNixSDK.isAssetExists("china_mobile.json")
						&& !paymentMethods
								.contains(PaymentMethod.CHINA_MOBILE)) {
					paymentMethods.add(PaymentMethod.CHINA_MOBILE);
				}
			} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				if (zendaNixSDK.isAssetExists("china_unicom_wostore.json")
						&& !paymentMethods
								.contains(PaymentMethod.CHINA_UNICOM_WO_STORE)) {
					paymentMethods.add(PaymentMethod.CHINA_UNICOM_WO_STORE);
				}

				if (zendaNixSDK.isAssetExists("china_unicom.json")
						&& !paymentMethods
								.contains(PaymentMethod.CHINA_UNICOM)) {
					paymentMethods.add(PaymentMethod.CHINA_UNICOM);
				}
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				if (zendaNixSDK.isAssetExists("china_telecom_ewing.json")
						&& !paymentMethods
								.contains(PaymentMethod.CHINA_TELECOM_EWING)) {
					paymentMethods.add(PaymentMethod.CHINA_TELECOM_EWING);
				}
				
				if (zendaNixSDK.isAssetExists("china_telecom.json")
						&& !paymentMethods
								.contains(PaymentMethod.CHINA_TELECOM)) {
					paymentMethods.add(PaymentMethod.CHINA_TELECOM);
				}
			}
			
			for (PaymentMethod paymentMethod : paymentMethods) {
				try {
					Payment pm = Payments.get(paymentMethod);
					if (pm != null) {
						pm.init(this);
					}
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		} else if (zendaNixSDK.isAssetExists("china_mobile.json")
				&& !paymentMethods
						.contains(PaymentMethod.CHINA_MOBILE)) {
			paymentMethods.add(PaymentMethod.CHINA_MOBILE);
		}
		
		Log.d("BillingSDK", paymentMethods.toString());
		
		// MOKOUPAY is appended and initialised whenever its asset exists, regardless of the SIM.
		if (zendaNixSDK.isAssetExists("mokoupay.json")) {
			paymentMethods.add(PaymentMethod.MOKOUPAY);
			try {
				Payment pm = Payments.get(PaymentMethod.MOKOUPAY);
				if (pm != null) {
					pm.init(this);
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		
		// The config arrives later through the callback. Methods it adds are therefore absent for
		// any purchase started before the response arrives.
		if (zendaNixSDK.isNetworkAvaliable()) {
			zendaNixSDK.makeRequest(
					Requests.appConfig(this),
					new ServerCallback() {

						@Override
						public void onResonse(Object response) {
							handleResponse((AppConfig) response);
						}

						public void handleResponse(AppConfig appConfig) {
							// 检查请求结果是否OK
							if (ServerResponse.isOK(appConfig)) {
								if (appConfig.getCustomeServiceInfo() != null) {
									zendaNixSDK
											.getStorage()
											.putString(
													"customer_service_info",
													appConfig
															.getCustomeServiceInfo());
								}
								if (appConfig.getPaymentMethods() != null) {
									// A comma-separated list of enum names such as
									// "CHINA_MOBILE,MOKOUPAY". Each name is added if not already
									// listed, and its Payment is enabled rather than initialised.
									String[] paymentMethods = appConfig.getPaymentMethods().split(",");
									for (String paymentMethod : paymentMethods) {
										PaymentMethod payMethod = PaymentMethod.valueOf(paymentMethod);
										if (!BillingSDK.this.paymentMethods
												.contains(payMethod)) {
											BillingSDK.this.paymentMethods
													.add(payMethod);
										}
										
										try {
											Payment pm = Payments.get(payMethod);
											if (pm != null) {
												pm.enable(BillingSDK.this);
											}
										} catch (Exception e) {
											Logger.e(e);
										}
									}
								}
							}
						}
						
					});
		}
	}

	public Context getContext() {
		return this.context;
	}

	public ZendaNixSDK getCore() {
		return this.zendaNixSDK;
	}

	public void startPay(final Activity context, String productId,
			BillingSDKListener billingSDKListener) {
		// Uses the first listed method with an amount of 0, or null when the list is empty, which
		// leads to error -100.
		startPay(context, paymentMethods.size() > 0 ? paymentMethods.get(0)
				: null, productId, 0d, billingSDKListener);
	}

	public void startPay(final Activity context, PaymentMethod paymentMethod,
			String productId, BillingSDKListener billingSDKListener) {
		startPay(context, paymentMethod, productId, 0d, billingSDKListener);

	}

	public void startPay(final Activity context, PaymentMethod paymentMethod,
			String productId, double amount,
			BillingSDKListener billingSDKListener) {

		// The method must be in paymentMethods and must have a Payment. Otherwise the listener, if
		// there is one, receives error -100.
		if (paymentMethod != null && paymentMethods.contains(paymentMethod)) {
			Payment pm = Payments.get(paymentMethod);
			if (pm != null) {
				pm.pay(context, productId, amount, billingSDKListener);
				return;
			}
		}

		if (billingSDKListener != null) {
			billingSDKListener.onTransactionError(
					-100, "无可用的支付方式");
		}
	}

	public long getGlobalTime() {
		return System.currentTimeMillis();
	}

	public String getCustomeServiceInfo() {
		String info = this.zendaNixSDK.getStorage().getString(
				"customer_service_info");

		if (info == null) {
			// Used until the server config has stored customer_service_info.
			info = "客服电话：000-00000000 QQ：000000000";
		}

		return info;
	}

	public void onResume(Context context) {
		if (context != null) {
			// A null context means no broadcast is sent.
			context.sendBroadcast(new Intent(
					"mobi.zendanix.intents.ACTIVITY_RESUMED"));
		}
	}

	public void onActivityResult(Activity context, int requestCode,
			int resultCode, Intent data) {
		// For request code 0, a resultCode extra of 0 gives success 1 and a value of 3 gives
		// success 0 for user cancellation. Any other value gives -1.
		if (requestCode == 0) {
			int success = -1;
			String message = "支付失败";
			int code = data.getExtras().getInt("resultCode");
			if (code == 0) {
				message = "支付成功";
				success = 1;
			} else {
				if (3 == code) {
					message = "用户主动取消支付";
					success = 0;
				}
			}

			Intent intent = new Intent(
					"mobi.zendanix.intents.CHINATELECOMEWING_BILLING_COMPLETE");
			intent.putExtra("success", success);
			intent.putExtra("message", message);
			context.sendBroadcast(intent);
		}

		if (requestCode == ResourceTool.SDK_DATA_REQ) {
			int success = -1;
			String message = "支付失败";

			// A missing "result" extra defaults to 1, so it counts as a failure, and the message
			// is taken from errorstr.
			int ret = data.getIntExtra("result", 1);
			if (ret == 0) {
				message = "计费成功";
				success = 1;
			} else {
				message = data.getStringExtra("errorstr");
				success = 0;
			}

			Intent intent = new Intent(
					"mobi.zendanix.intents.CHINAUNICOM_BILLING_COMPLETE");
			intent.putExtra("success", success);
			intent.putExtra("message", message);
			context.sendBroadcast(intent);
		}

		if (requestCode == 1) {
			int success = 0;
			String message = "支付失败";
			// The activity resultCode is used as an index into PayResult: 0 means
			// UPAY_RESULT_SUCCESS and 1 means UPAY_RESULT_FAILD.
			switch (PayResult.values()[resultCode]) {
			case UPAY_RESULT_SUCCESS:
				message = "支付成功";
				success = 1;
				break;
			case UPAY_RESULT_FAILD:
				message = "支付失败";
				success = 0;
				break;
			default:
				break;
			}

			Intent intent = new Intent(
					"mobi.zendanix.intents.MOKAUPAY_BILLING_COMPLETE");
			intent.putExtra("success", success);
			intent.putExtra("message", message);
			context.sendBroadcast(intent);
		}
	}

}
