/*
 * Write-only order item: goods id, count, category id and the chosen property ids.
 */
package cc.caltevo.major.entity;

import lombok.Setter;

/**
 * 下单的商品项
 */
@Setter
public class GoodsForReq {
    private long goodsId;
    private int count;
    private long categoryId;
    private String propIds;
}
