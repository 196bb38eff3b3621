/*
 * Holds the outer layer of an ad service response: a numeric status code and the fields object
 * carrying the ads. It only stores and prints these two values.
 */
package com.evtatix.ad.entity;

/**
 * 此类供解析广告协议格式含有status及fields的外层实体类
 */
public class AdsServiceData {
    private int status;                 //广告服务状态提示码
    private AdsFields fields;           //返回的广告对象实体

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public AdsFields getFields() {
        return fields;
    }

    public void setFields(AdsFields fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return "AdsServiceData{" +
                "status=" + status +
                ", fields=" + fields +
                '}';
    }
}
