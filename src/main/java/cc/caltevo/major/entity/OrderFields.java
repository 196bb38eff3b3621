/*
 * Mutable holder pairing an order id with its order code string.
 */
package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 待验证支付的订单
 */
@Getter
@Setter
public class OrderFields {
    private long orderId;
    private String orderCode;
}
