/*
 * Mutable record of one payment's verification inputs: user and order ids, platform, verification
 * and sign strings, plus paypalId, category and extra. toString prints all of them.
 */
package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 验证失败、待重试的支付
 */
@Getter
@Setter
@ToString
public class VerifyParams {
    private long userId;
    private long orderId;
    private String orderCode;
    private String payPlatform;
    private String verification;
    private String sign;
    private String paypalId;
    private String category;
    private String extra;
}
