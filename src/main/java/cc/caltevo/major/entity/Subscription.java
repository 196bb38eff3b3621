/*
 * Read-only pair of a goods id and its goodsPropIds string.
 */
package cc.caltevo.major.entity;

import lombok.Getter;

/**
 * 服务器记录的有效订阅
 */
@Getter
public class Subscription {
    private long goodsId;
    private String goodsPropIds;
}
