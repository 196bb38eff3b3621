/*
 * Read-only coupon record. The amount is kept as text and endTime as a long.
 */
package cc.caltevo.major.entity;

import lombok.Getter;

/**
 * 优惠券：state 0 未使用，1 已使用，-1 已过期；type 为券种
 */
@Getter
public class Coupon {
    private long id;
    private String name;
    private int type;
    private int state;
    private String amount;
    private long endTime;
}
