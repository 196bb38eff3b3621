/*
 * Process-wide singleton that records which ad unit IDs have been refreshed for the current user,
 * along with a login flag and the user ID. Callers pick stale units with getNoUpdateAds and record
 * refreshed ones with addUpdateAds. A new user ID passed to setUserId empties the record, so every
 * unit counts as stale again.
 */
package com.evtatix.ad;

import java.util.ArrayList;
import java.util.List;

public class AdsCache {

    List<Integer> mUpdatedUnitIds = new ArrayList<Integer>();

    private long userId;
    private boolean isLogin;

    private AdsCache() {

    }

    private static AdsCache instance = null;

    public static AdsCache getInstance() {
        if (instance == null) {
            synchronized (AdsCache.class) {
                if (instance == null) {
                    instance = new AdsCache();
                }
            }
        }
        return instance;
    }

    public boolean isUpdateAd(int unitId) {
        return mUpdatedUnitIds.contains(unitId);
    }

    /**
     * Keeps the input order and any duplicates, and a null list gives an empty result. Example:
     * input [3, 5, 3] with 5 recorded returns [3, 3].
     */
    public List<Integer> getNoUpdateAds(List<Integer> unitIds) {
        List<Integer> noUpdateIds = new ArrayList<>();

        if (unitIds != null) {
            for (Integer adId : unitIds) {
                if (!mUpdatedUnitIds.contains(adId)) {
                    noUpdateIds.add(adId);
                }
            }
        }

        return noUpdateIds;
    }

    public void addUpdateAds(int unitId) {
        if (!mUpdatedUnitIds.contains(unitId)) {
            mUpdatedUnitIds.add(unitId);
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * 重新设置用户ID
     *
     * @param userId
     *
     * @return 重新设置之前的Id与当前设置的Id是否有更新，true代表有更新；false代表Id一致，没有更新
     */
    public boolean setUserId(long userId) {
        // Example: with stored ID 7, setUserId(9) stores 9, clears the record and returns true. A
        // second setUserId(9) returns false and leaves the record alone.
        boolean isUpdate;
        if (this.userId != userId) {
            this.userId = userId;
            mUpdatedUnitIds.clear();
            isUpdate = true;
        } else {
            isUpdate = false;
        }

        return isUpdate;
    }

}
