/*
 * Write-only holder of a goods code, the user id as text, and a subscription flag.
 */
package cc.caltevo.major.entity;

import lombok.Setter;

/**
 * 随 Google 支付提交的附加信息（JSON）
 */
@Setter
public class GooglePayExtra {
    private String goodsCode;
    private String userId;
    private boolean subscription;
}
