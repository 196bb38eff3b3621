/*
 * One read-only shape for the fields object in responses. A response fills the members it carries
 * and the rest keep Java defaults, so lists may be null and numbers 0. Callers should check the
 * members they rely on.
 */
package cc.caltevo.major.entity;

import com.net.test.entity.Task;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

/**
 * 响应中的 fields，各接口共用
 */
@Getter
@ToString
public class Fields {
    private long userId;
    private String openId;
    private String token;
    private boolean vip;
    private long vipEndTime;
    private long rootCategoryId;
    private long orderId;
    private String orderCode;
    private String salePrice;
    private String currencyName;
    private String googlePublicKey;
    private List<Subscription> subscription;
    private List<Category> categorys;
    private List<Goods> goods;
    private List<VpnLine> lines;
    private List<GroupLine> groups;
    private List<Task> task;
    private String authority;
    private List<Coupon> coupons;
}
