/*
 * Read-only wrapper around a list of AdsIn entries.
 */
package com.evtatix.ad.entity;

import java.util.List;

import lombok.Getter;

/**
 * 广告协议 fields：各版位的广告
 */
@Getter
public class AdsFields {
    private List<AdsIn> ad;
}
