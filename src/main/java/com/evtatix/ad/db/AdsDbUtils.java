/*
 * Reads and writes the ad table kept by AdsDBHelper. Each row holds one ad position, that
 * position's ad content as JSON, and a JSON list of the ad codes already shown. getInAds turns
 * rows into AdsDbEntity objects, updateAds inserts or updates the content for each position,
 * updateReadAds replaces one position's read list, and clearReadList empties every read list.
 * Every method that touches the database is synchronized on the instance and opens the database
 * afresh through the helper.
 */
package com.evtatix.ad.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evtatix.ad.common.InvpnJsonUtils;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;

import java.util.ArrayList;
import java.util.List;

import static com.evtatix.ad.db.AdsDBHelper.ADSTABLE;
import static com.evtatix.ad.db.AdsDBHelper.ADSTABLE_ADS_CONTENT;
import static com.evtatix.ad.db.AdsDBHelper.ADSTABLE_ADS_POSITION;
import static com.evtatix.ad.db.AdsDBHelper.ADSTABLE_ADS_READED;

/**
 * @Description 操作广告数据库 AdsDBHelper
 */
public class AdsDbUtils {
    private static final String TAG = AdsDbUtils.class.getSimpleName();

    /**
     * Left null when the constructor is given a null context.
     */
    private AdsDBHelper mDBHelper;

    public AdsDbUtils(Context mContext, String dbName) {
        if (mContext == null) {
            LogUtil.e(TAG, "====DBUtils======context null==");
        } else {
            mDBHelper = new AdsDBHelper(mContext, dbName);
        }
    }

    /**
     * Wraps one position in a list so the lookup runs through the list version. The result has at
     * most one entry.
     */
    public List<AdsDbEntity> getInAds(Integer adsPosition) {
        List<Integer> adsIDs = new ArrayList<>();
        adsIDs.add(adsPosition);

        return getInAds(adsIDs);
    }

    /**
     * Looks up each position in turn and reads only the first matching row, so a second row for
     * the same position is ignored. A row whose content is empty or does not parse into AdsIn is
     * skipped, so the result can be shorter than the input. Entries come back in input order.
     */
    public synchronized List<AdsDbEntity> getInAds(List<Integer> adsPositionList) {
        List<AdsDbEntity> retList = new ArrayList<>();

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        for (Integer id : adsPositionList) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + ADSTABLE + " WHERE " + ADSTABLE_ADS_POSITION
                    + " = ?",
                    new String[]{String.valueOf(id)});

            if (cursor.moveToNext()) {
                AdsDbEntity adsDbEntity = new AdsDbEntity();
                adsDbEntity.setPosition(id);

                AdsIn inAds = null;
                String inAdInfo = cursor.getString(cursor.getColumnIndex(ADSTABLE_ADS_CONTENT));
                if (!TextUtils.isEmpty(inAdInfo)) {
                    inAds = InvpnJsonUtils.JsonToObj(inAdInfo, AdsIn.class);
                }

                if (inAds == null) {
                    cursor.close();
                    continue;
                }
                adsDbEntity.setAdsContent(inAds);

                // An empty read column leaves readedList null rather than empty. Only non-empty
                // JSON that fails to parse yields an empty list, so callers must handle null.
                String readedJson = cursor.getString(cursor.getColumnIndex(ADSTABLE_ADS_READED));
                if (!TextUtils.isEmpty(readedJson)) {
                    List<String> readedList = InvpnJsonUtils.jsonToList(readedJson, String[].class);
                    if (readedList != null) {
                        adsDbEntity.setReadedList(readedList);
                    } else {
                        adsDbEntity.setReadedList(new ArrayList<String>());
                    }
                }

                retList.add(adsDbEntity);
            }

            cursor.close();
        }

        // Closed only after every cursor; the next call reopens it through the helper.
        db.close();

        return retList;
    }

    /**
     * 更新数据库中的广告内容，不存在的广告位则插入
     *
     * @param mAdsList
     */
    public synchronized void updateAds(List<AdsDbEntity> mAdsList) {
        // For each entity, the content is serialized to JSON and written to the row for its
        // position: an existing row is updated in place, otherwise a new row is inserted. The read
        // column is never touched here, so a refresh keeps what was already shown, and new rows
        // start with no read list. The loop runs outside a transaction, so an SQLException partway
        // through leaves the earlier positions written and skips the rest.
        LogUtil.e(TAG, "updateAds ");
        Cursor cursor = null;
        try {
            SQLiteDatabase sqDb = mDBHelper.getReadableDatabase();
            for (AdsDbEntity adDB : mAdsList) {
                // Bound as a string; the integer affinity of the position column makes SQLite
                // compare it as a number against the stored value.
                String position = String.valueOf(adDB.getPosition());
                cursor = sqDb.rawQuery(
                        "SELECT * FROM " + ADSTABLE + " WHERE " + ADSTABLE_ADS_POSITION + " = ?",
                        new String[]{position});

                LogUtil.e(TAG, "ad db data:" + adDB.getAdsContent());

                String inAdsJson = InvpnJsonUtils.objToJsonGeneral(adDB.getAdsContent());

                LogUtil.e(TAG, "ad json data:" + inAdsJson);

                if (cursor.moveToNext()) {
                    // 该广告位已存在： 更新该广告位
                    LogUtil.e(TAG, "更新数据库");
                    sqDb.execSQL(
                            "UPDATE " + ADSTABLE + " SET " + ADSTABLE_ADS_CONTENT + " = ? WHERE " + ADSTABLE_ADS_POSITION
                                    + " = ?",
                            new Object[]{inAdsJson, position});
                } else {
                    // 新增的广告位：插入广告位数据
                    LogUtil.e(TAG, "插入数据库");
                    sqDb.execSQL("INSERT INTO " + ADSTABLE + "(" + ADSTABLE_ADS_POSITION + "," + ADSTABLE_ADS_CONTENT +
                            " ) VALUES(?, ?)", new Object[]{position, inAdsJson});
                }
                cursor.close();
            }
            if (cursor != null)
                cursor.close();
            sqDb.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新已读的广告
     */
    public synchronized void updateReadAds(String adPosition, String adJson) {
        // Only an existing row is changed. For a position with no row the call writes nothing, so
        // a read list can be stored only after updateAds has created that position. adJson
        // replaces the whole read column rather than appending to it.
        LogUtil.e(TAG, "updateAds ");
        try {
            SQLiteDatabase sqDb = mDBHelper.getReadableDatabase();
            Cursor cursor = sqDb.rawQuery(
                    "SELECT * FROM " + ADSTABLE + " WHERE " + ADSTABLE_ADS_POSITION + " =?",
                    new String[]{adPosition});
            if (cursor.moveToNext()) {
                LogUtil.e(TAG, "更新已读信息");
                // 存在则更新
                sqDb.execSQL(
                        "UPDATE " + ADSTABLE + " SET " + ADSTABLE_ADS_READED + " = ?" + " WHERE "
                                + ADSTABLE_ADS_POSITION
                                + " = ?",
                        new Object[]{adJson, adPosition});
            }
            cursor.close();
            sqDb.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空已读的列表
     */
    public synchronized void clearReadList() {
        LogUtil.e(TAG, "clearReadList ");
        SQLiteDatabase sqDb = mDBHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            // All rows are cleared inside one transaction. If an SQLException stops the loop,
            // setTransactionSuccessful is skipped and endTransaction in the finally block rolls
            // back every row already cleared.
            sqDb.beginTransaction();

            cursor = sqDb.rawQuery("SELECT * FROM " + ADSTABLE, new String[]{});
            while (cursor.moveToNext()) {
                LogUtil.e(TAG, "清空已读信息");
                String position = cursor.getString(cursor.getColumnIndex(ADSTABLE_ADS_POSITION));

                // The empty string is what getInAds treats as no read list.
                sqDb.execSQL(
                        "UPDATE " + ADSTABLE + " SET " + ADSTABLE_ADS_READED + " = ?" + " WHERE "
                                + ADSTABLE_ADS_POSITION
                                + " = ?",
                        new Object[]{"", position});
            }
            sqDb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();

            // 关闭数据库会话
            try {
                // A transaction left open is ended before closing. Any exception while closing is
                // caught, so the finally block does not throw.
                if (sqDb != null) {
                    if (sqDb.inTransaction()) {
                        sqDb.endTransaction();
                    }
                    sqDb.close();
                }
            } catch (Exception ex) {
            }
        }
    }

}
