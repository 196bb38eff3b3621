/*
 * Read-only slot record holding position, type, width, height and its content list.
 */
package com.evtatix.ad.entity;

import java.util.List;

import lombok.Getter;

/**
 * 一个广告版位：类型、尺寸（dp，0 为未配置）及其广告素材
 */
@Getter
public class AdsIn {
    private int position;
    private int type;
    private int width;
    private int height;
    private List<AdsSdkContent> info;
}
