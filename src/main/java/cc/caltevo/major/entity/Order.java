/*
 * Mutable holder of a single order id, with Lombok getter and setter.
 */
package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Order {
    private long orderId;
}
