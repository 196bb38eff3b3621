/*
 * Product record with Lombok accessors. Its natural order sorts by discountPrice, parsed as a
 * number, cheapest first. GooglePayHelper fills the Play price and currency fields afterwards.
 */
package cc.caltevo.major.entity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 商品；按优惠价从低到高排序
 */
@Getter
@Setter
@ToString
public class Goods implements Comparable<Goods> {
    private long goodsId;
    private long categoryId;
    private String goodsCode;
    private String name;
    private String desc;
    private String discountPrice;
    private String payPlatform;
    private String googlePlayPrice;
    private String priceCurrencyCode;
    private List<Sku> skues;
    private List<Property> properties;
    private List<GoodsTag> tags;

    @Override
    public int compareTo(Goods other) {
        return Double.compare(price(this), price(other));
    }

    /**
     * A null or non-numeric price maps to Double.MAX_VALUE, so such goods sort after all priced
     * ones. For example, "4.99" sorts before "abc".
     */
    private static double price(Goods goods) {
        try {
            return Double.parseDouble(goods.discountPrice);
        } catch (Exception e) {
            return Double.MAX_VALUE;
        }
    }
}
