/*
 * Carries one ad position's row in memory. getInAds fills it, preReadAds reads its content and
 * read codes, and show copies those codes into the Intent. It only stores and prints its three
 * fields.
 */
package com.evtatix.ad.entity;

import java.util.List;

public class AdsDbEntity {
    private int position;                     // 广告位ID
    private AdsIn adsContent;                 // 广告内容
    /**
     * May be null when the row's read column is empty.
     */
    private List<String> readedList;          // 已读的广告code

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public AdsIn getAdsContent() {
        return adsContent;
    }

    public void setAdsContent(AdsIn adsContent) {
        this.adsContent = adsContent;
    }

    public List<String> getReadedList() {
        return readedList;
    }

    public void setReadedList(List<String> readedList) {
        this.readedList = readedList;
    }

    @Override
    public String toString() {
        return "AdsDbEntity{" +
                "position=" + position +
                ", adsContent=" + adsContent +
                ", readedList=" + readedList +
                '}';
    }
}
