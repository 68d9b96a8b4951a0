/*
 * Builds the order string handed to the Alipay SDK by joining fixed keys with the caller's values
 * in one set order.
 */
package com.ixrorix.qcjlb.config.alipay;

/**
 * 支付宝订单信息。订单串只由参数拼成，不含商户密钥和签名。
 */
public class AliPayConfig {

    /**
     * @param subject    商品名称
     * @param body       商品描述
     * @param totalFee   金额（元）
     * @param outTradeNo 订单号
     */
    public static String getOrderInfo(String subject, String body, String totalFee, String outTradeNo) {
        // For example, getOrderInfo("A", "B", "0.01", "N1") yields
        // service="mobile.securitypay.pay"&out_trade_no="N1"&subject="A"&body="B"&total_fee="0.01"&payment_type="1"&_input_charset="utf-8".
        // Values are wrapped in quotes as given, and a null becomes the text null.
        StringBuilder orderInfo = new StringBuilder();
        orderInfo.append("service=\"mobile.securitypay.pay\"");
        orderInfo.append("&out_trade_no=\"").append(outTradeNo).append("\"");
        orderInfo.append("&subject=\"").append(subject).append("\"");
        orderInfo.append("&body=\"").append(body).append("\"");
        orderInfo.append("&total_fee=\"").append(totalFee).append("\"");
        orderInfo.append("&payment_type=\"1\"");
        orderInfo.append("&_input_charset=\"utf-8\"");
        return orderInfo.toString();
    }
}
