/*
 * Mutable holder for signature, signed data and pay account strings.
 */
package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 支付凭证：签名、签名数据（购买 JSON）及付款账号
 */
@Getter
@Setter
public class VerifyData {
    private String signature;
    private String signData;
    private String payAccount;
}
