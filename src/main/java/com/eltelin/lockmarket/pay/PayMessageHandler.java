/*
 * Receives payment results as Messages on the handler's thread, parses the result string into
 * key-value pairs and tells the registered PayListener when a payment succeeds. setListener must
 * be called before a success message arrives, because handleMessage calls the listener without a
 * null check.
 */
package com.eltelin.lockmarket.pay;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付消息处理器:<br/>
 */
public final class PayMessageHandler extends Handler {
    private PayListener listener;

    /**
     * 设置监听器
     * @param listener
     *
     */
    public final void setListener(PayListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("static-access")
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1000) {// 支付结果
            String retInfo = (String) msg.obj;
            Map<String, String> map = new HashMap<String, String>();

            // Splitting on both '&' and '=' yields alternating keys and values, so
            // "msg_code=100&pay_status=102" becomes [msg_code, 100, pay_status, 102] and the loop
            // pairs index i with i+1.
            String[] retArray = retInfo.split("&|=");
            for (int i = 0; i < retArray.length; i = i + 2) {
                map.put(retArray[i], retArray[i + 1]);
            }
            // Only msg_code 100 together with pay_status 102 reaches onPaySuccess; status 101 and
            // every error_code branch take no action.
            if (Integer.parseInt(map.get("msg_code")) == 100) {
                if (map.get("pay_status") != null) {
                    int pay_status = Integer.parseInt(map.get("pay_status"));
                    int pay_price = Integer.parseInt(map.get("pay_price"));
                    if (map.get("error_code") != null) {
                        int error_code = Integer.parseInt(map.get("error_code"));
                    }
                    switch (pay_status) {
                        case 101:
                            break;
                        case 102:
                            listener.onPaySuccess();
                            break;
                        default:
                            break;
                    }
                } else {
                    int error_code = Integer.parseInt(map.get("error_code"));
                    switch (error_code) {
                        case 200:
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 支付监听器接口
     *
     */
    public interface PayListener {

        /** 支付成功回调方法 */
        public void onPaySuccess();

    }

}
