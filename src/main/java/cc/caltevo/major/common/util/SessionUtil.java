/*
 * Broadcasts a refresh intent for user info that stays within the app's own package. It also runs
 * the payment-verify and order-cancel requests; both block and report their result through a
 * Handler. Both order requests start from sessionParams plus orderId, so every order request
 * carries the current userId and token.
 */
package cc.caltevo.major.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.entity.Order;
import cc.caltevo.major.entity.OrderFields;
import cc.caltevo.major.entity.ServiceData;
import cc.caltevo.major.entity.VerifyData;

import java.util.Map;

/**
 * 会话：通知各页面刷新用户信息；支付验证与取消订单
 */
public class SessionUtil {

    public static void start(Context context) {
        // setPackage keeps the broadcast inside this app, so only its own receivers get the
        // refresh action.
        context.sendBroadcast(new Intent(AppConstants.refreshUserInfoAction).setPackage(context.getPackageName()));
    }

    private static Map<String, Object> orderParams(Context context, long orderId) {
        Map<String, Object> params = ServiceClient.sessionParams(context);
        params.put("orderId", orderId);
        return params;
    }

    /**
     * 提交支付凭证（阻塞）。handler 收到 what：1 成功，-5 登录失效，257 无响应，其它为服务器状态，obj 为 msg
     */
    public static void verifyPurchase(Context context, VerifyData verifyData, OrderFields orderFields, String payPlatform,
                                      Handler handler, String rootCategory, double amount, String currencyName) {
        // The verify request carries the order id and code, the platform, the sign data, signature
        // and account from verifyData, plus the category, amount and currency.
        Map<String, Object> params = orderParams(context, orderFields.getOrderId());
        params.put("orderCode", orderFields.getOrderCode());
        params.put("payPlatform", payPlatform);
        params.put("verification", verifyData.getSignData());
        params.put("sign", verifyData.getSignature());
        params.put("payAccount", verifyData.getPayAccount());
        params.put("category", rootCategory);
        params.put("amount", amount);
        params.put("currency", currencyName);
        ServiceData data = new ServiceClient().request(context, ServicePath.UrlTypeEnum.PayVerify, params);
        // A missing reply becomes 257 here but 4097 in cancelOrder, so each handler must check the
        // code that belongs to its call.
        handler.sendMessage(Message.obtain(handler, data == null ? 257 : data.getStatus(), data == null ? null : data.getMsg()));
    }

    /**
     * 取消服务器订单（阻塞）。handler 收到 what：1 成功，4097 无响应，其它为服务器状态，obj 为 msg
     */
    public static void cancelOrder(Context context, Order order, Handler handler) {
        // Runs on the caller's thread and blocks it until request returns.
        ServiceData data = new ServiceClient().request(context, ServicePath.UrlTypeEnum.OrderCancel, orderParams(context, order.getOrderId()));
        handler.sendMessage(Message.obtain(handler, data == null ? 4097 : data.getStatus(), data == null ? null : data.getMsg()));
    }
}
