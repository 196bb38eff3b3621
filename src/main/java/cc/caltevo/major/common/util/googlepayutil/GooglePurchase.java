/*
 * Holds one Play purchase as its item type, raw purchase JSON and signature, and pulls the
 * purchase token out of that JSON on demand.
 */
package cc.caltevo.major.common.util.googlepayutil;

import org.json.JSONObject;

import lombok.Getter;

/**
 * Google Play 购买凭证：itemType 为 "inapp" 或 "subs"
 */
@Getter
public class GooglePurchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;

    GooglePurchase(String itemType, String originalJson, String signature) {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    String getPurchaseToken() {
        try {
            // optString gives an empty string when purchaseToken is absent, and a parse failure
            // also returns empty.
            return new JSONObject(originalJson).optString("purchaseToken");
        } catch (Exception e) {
            return "";
        }
    }
}
