/*
 * Builds an SMS payment order string from fixed fields, the channel, the pay point, a localized
 * description and the caller's parameters. It hands the string to SkyPayServer, whose results come
 * back through the given PayMessageHandler.
 */
package com.eltelin.lockmarket.pay;

import android.app.Activity;

import com.skymobi.pay.sdk.SkyPayServer;
import com.eltelin.unlock.babaqunaer.independent.R;

/**
 * SkyPay 支付启动器:<br/>
 */
public final class SkyPayLauncher {
    private static String orderInfo = null;
    private static SkyPayServer payServer = null;

    /**
     * 启动支付
     *
     * @param context
     * @param payParams 追加到订单信息末尾的参数
     * @param channelId
     * @param payPointNum
     * @param handler
     */
    public static void startPay(Activity context, String payParams, String channelId, String payPointNum, PayMessageHandler handler) {
        payServer = SkyPayServer.getInstance();
        // The order is sent only when init returns 0; any other value ends the call without paying
        // or reporting anything.
        if (payServer.init(handler) == 0) {
            orderInfo = "payMethod=" + "sms" + "&systemId=" + "300024" + "&channelId=" + channelId + "&payPointNum="
                    + payPointNum + "&" + "orderDesc="+ context.getResources().getString(R.string.pay_order_desc)+"&"  + payParams;
            String mOrderInfo= "mOrderInfo = " + orderInfo;
            payServer.startActivityAndPay(context, orderInfo);
        }
    }
}
