/*
 * Carries one purchase's package name, product, purchase token, order id, time and state, with
 * time and state starting at 0.
 */
package com.sytavik.welretra.protocol.model;

public class PaymentVerifyParam {
    public String packageName;
    public String productId;
    public String purchaseToken;
    public String orderId;//订单ID
    public long purchaseTime = 0;//购买时间
    public int purchaseState = 0;//支付状态
}
