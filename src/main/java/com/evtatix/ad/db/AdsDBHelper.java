/*
 * Creates and versions the SQLite file that holds the ad table. AdsDbUtils reaches the table
 * through the column-name constants declared here.
 */
package com.evtatix.ad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.LogUtil;

public class AdsDBHelper extends SQLiteOpenHelper {
    private static final String TAG = AdsDBHelper.class.getSimpleName();

    // ================================ 广告Table和字段 ================================
    public static final String ADSTABLE = "adsTable";
    public static final String ADSTABLE_ADS_POSITION = "ads_position";
    public static final String ADSTABLE_ADS_CONTENT = "ads_content";
    public static final String ADSTABLE_ADS_READED = "ads_read";

    public AdsDBHelper(Context context, String name) {
        super(context, name, null, AdInConst.DB_MY_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each row has an autoincrement id, a required integer position, JSON text for the ad
        // content and for the read list, and an extra_a text column. Nothing makes position
        // unique, so callers must look up a position before inserting it.
        db.execSQL("create table if not exists " + ADSTABLE + "(" +
                   "id integer primary key autoincrement," +
                   ADSTABLE_ADS_POSITION + " integer not null," +
                   ADSTABLE_ADS_CONTENT + " text," +
                   ADSTABLE_ADS_READED + " text," + 
                   "extra_a text )");
        
        LogUtil.e(TAG, "规则文件数据库，创建成功");
    }

    /**
     * Does nothing on a version change, so an existing table keeps its old columns and rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }

}
