package cc.caltevo.major.entity;

import lombok.Getter;

/**
 * 商品属性值；订阅商品的 computeValue 以 "subscription" 开头
 */
@Getter
public class Property {
    private long id;
    private String propertyName;
    private String showValue;
    private String computeValue;
}
