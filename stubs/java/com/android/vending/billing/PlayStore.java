// Stand-in for Google Play's billing service. Prices come from stubs/data/store.json. A purchase is
// cancelled (the user did not pay) unless a test's own call to payNextPurchase() says otherwise; a
// paid purchase is a signed JSON receipt that only this stand-in can sign and that verify() checks.
package com.android.vending.billing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PlayStore {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    private static final byte[] SIGNING_KEY = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private static final List<JsonObject> owned = new ArrayList<>();
    private static boolean payNext;

    /** A purchase as the store reports it: the receipt JSON and its signature. */
    public static final class Purchase {
        public final int responseCode;
        public final String originalJson;
        public final String signature;

        Purchase(int responseCode, String originalJson, String signature) {
            this.responseCode = responseCode;
            this.originalJson = originalJson;
            this.signature = signature;
        }
    }

    /** For tests only: the next purchase is paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    public static boolean isBillingSupported(String itemType) {
        return "inapp".equals(itemType) || "subs".equals(itemType);
    }

    /** Price ("$4.99") and currency code of each known product id. */
    public static Map<String, String[]> getSkuDetails(List<String> productIds) throws Exception {
        JsonObject catalogue = new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/data/store.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String[]> details = new HashMap<>();
        for (String id : productIds) {
            if (catalogue.has(id)) {
                JsonObject item = catalogue.getAsJsonObject(id);
                details.put(id, new String[]{item.get("price").getAsString(), item.get("currency").getAsString()});
            }
        }
        return details;
    }

    public static synchronized Purchase purchase(String productId, String itemType, String developerPayload) throws Exception {
        if (!payNext) {
            return new Purchase(RESULT_USER_CANCELED, null, null);
        }
        payNext = false;
        JsonObject receipt = new JsonObject();
        receipt.addProperty("orderId", "GPA." + UUID.randomUUID());
        receipt.addProperty("productId", productId);
        receipt.addProperty("itemType", itemType);
        receipt.addProperty("purchaseTime", System.currentTimeMillis());
        receipt.addProperty("purchaseToken", UUID.randomUUID().toString());
        receipt.addProperty("developerPayload", developerPayload);
        receipt.addProperty("autoRenewing", "subs".equals(itemType));
        if ("subs".equals(itemType)) {
            owned.add(receipt);
        }
        String json = receipt.toString();
        return new Purchase(RESULT_OK, json, sign(json));
    }

    /** Receipts of the subscriptions this store has sold. */
    public static synchronized List<JsonObject> getPurchases() {
        return new ArrayList<>(owned);
    }

    public static void consume(String purchaseToken) {
    }

    public static boolean verify(String originalJson, String signature) {
        try {
            return originalJson != null && sign(originalJson).equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private static String sign(String json) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
        return java.util.Base64.getEncoder().encodeToString(mac.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }
}
