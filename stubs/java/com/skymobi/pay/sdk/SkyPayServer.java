/*
 * Stand-in for the SMS billing SDK's SkyPayServer (com.skymobi.pay.sdk), which no registry serves.
 * It sends nothing anywhere and charges nothing (pay_price is always 0): every payment answers "unpaid" to the
 * handler given to init, as a result message (what 1000, "key=value&key=value" text) that PayMessageHandler reads as not paid.
 * Only a test's own call to answerNextPaymentPaidForTest() makes the next payment answer paid.
 */
package com.skymobi.pay.sdk;

import android.app.Activity;
import android.os.Handler;

public class SkyPayServer {

	/** Message.what of a payment result. */
	public static final int MSG_WHAT_PAY_RESULT = 1000;
	/** msg_code of a result that carries a pay_status. */
	private static final int MSG_CODE_RESULT = 100;
	private static final int PAY_STATUS_UNPAID = 101;
	private static final int PAY_STATUS_PAID = 102;

	private static SkyPayServer instance;
	private static boolean answerNextPaid = false;

	private Handler handler;

	public static synchronized SkyPayServer getInstance() {
		if (instance == null) {
			instance = new SkyPayServer();
		}
		return instance;
	}

	/** For tests only: the next payment answers paid. */
	public static void answerNextPaymentPaidForTest() {
		answerNextPaid = true;
	}

	/** Keeps the handler that gets the results; 0 = ready. */
	public int init(Handler handler) {
		if (handler == null) {
			return -1;
		}
		this.handler = handler;
		return 0;
	}

	/** Answers the order with a result message to the init handler; 0 = started, -1 = not initialised. */
	public int startActivityAndPay(Activity activity, String orderInfo) {
		if (handler == null) {
			return -1;
		}
		int status = answerNextPaid ? PAY_STATUS_PAID : PAY_STATUS_UNPAID;
		answerNextPaid = false;
		String result = "msg_code=" + MSG_CODE_RESULT + "&pay_status=" + status
				+ "&pay_price=0&error_code=0";
		handler.obtainMessage(MSG_WHAT_PAY_RESULT, result).sendToTarget();
		return 0;
	}
}
