/*
 * Read-only ad content item. It is Serializable, so it can be passed in Intent or Bundle extras,
 * and imgUrls can hold several images.
 */
package com.evtatix.ad.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;

/**
 * 一条广告素材：图片、链接、权重（chance）及是否可关闭（allowClose 为 1）
 */
@Getter
public class AdsSdkContent implements Serializable {
    private String code;
    private String name;
    private String url;
    private List<String> imgUrls;
    private int chance;
    private int allowClose;
}
