/*
 * A stateless lookup from discount type to the analytics discount_way value; any unknown type,
 * including a negative one, falls to 0.
 */
package cc.caltevo.major.common.util;

/**
 * 优惠类型对应的统计字段 discount_way：0 为首单优惠（2），1 为二次优惠（1），其它无优惠（0）
 */
public class DiscountWayMapper {

    public static int toDiscountWay(int discountType) {
        switch (discountType) {
            case 0:
                return 2;
            case 1:
                return 1;
            default:
                return 0;
        }
    }
}
