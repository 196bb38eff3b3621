/*
 * Mutable holder pairing an order id with its order code.
 */
package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 当前订单（取消订单时使用）
 */
@Getter
@Setter
public class OrderClient {
    private long orderId;
    private String orderCode;
}
