/*
 * Three failure reasons passed to the banner and native ad listeners.
 */
package com.evtatix.ad;

/**
 * 广告加载失败的原因
 */
public enum AdInError {
    SERVER_ERROR,
    NETWORK_ERROR,
    NO_FILL
}
