/*
 * Defines the SQLite schema for data.db: onCreate builds and runs one CREATE TABLE for coffer
 * records and one for analy records, and onUpgrade drops both tables and calls onCreate again.
 * SQLiteOpenHelper calls onCreate on first open and onUpgrade when the stored version is lower
 * than DATABASEVERSION, so raising that number erases every saved row on existing installs.
 */
package com.cymevex.coffee.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteHelper extends SQLiteOpenHelper {

    public static final String TAG = SqliteHelper.class.getName();
    public static final String TABLENAME = "coffer";
    public static final String TABLENAME_ANALY = "analy";
    private static final String DATABASENAME = "data.db";
    /**
     * Raising this value runs onUpgrade, which recreates both tables empty; column changes made in
     * onCreate only reach existing databases that way.
     */
    private static final int DATABASEVERSION = 2;

    public SqliteHelper(Context context) {
        super(context, DATABASENAME, null, DATABASEVERSION);
    }

    /**
     * Lets a caller choose the file name, cursor factory and version; the tables are still the
     * ones built in onCreate.
     */
    public SqliteHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    //建表！创建数据库
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column names here must equal the ContentValues keys and Cursor lookups in CofferDataDb.
        // Every column except _id and the imageData BLOB is text, so numbers are stored and read
        // back as strings.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("create table ");
        strBuilder.append(TABLENAME);
        strBuilder.append("(");
        strBuilder.append("_id");
        strBuilder.append(" integer primary key autoincrement,");
        strBuilder.append("coffeeName");
        strBuilder.append(" text, ");
        strBuilder.append("imageData");
        strBuilder.append(" BLOB, ");
        strBuilder.append("coffeeAdr");
        strBuilder.append(" text, ");
        strBuilder.append("remarks");
        strBuilder.append(" text, ");
        strBuilder.append("glass");
        strBuilder.append(" text, ");
        strBuilder.append("kettle");
        strBuilder.append(" text, ");
        strBuilder.append("grind");
        strBuilder.append(" text, ");
        strBuilder.append("temp");
        strBuilder.append(" text, ");
        strBuilder.append("time");
        strBuilder.append(" text, ");
        strBuilder.append("ratio");
        strBuilder.append(" text,");
        strBuilder.append("bean");
        strBuilder.append(" text, ");
        strBuilder.append("weightTimeRecordJSon");
        strBuilder.append(" text, ");


        strBuilder.append("perSecondTotal");
        strBuilder.append(" text, ");
        strBuilder.append("perSecondAdd");
        strBuilder.append(" text, ");
        strBuilder.append("saveTime");
        strBuilder.append(" text, ");
        strBuilder.append("water");
        strBuilder.append(" text, ");
        strBuilder.append("totalTime");
        strBuilder.append(" text, ");
        strBuilder.append("assessJson");
        strBuilder.append(" text ");

        strBuilder.append(")");
        strBuilder.append(";");

        Log.d(TAG, "onCreate: db==" + strBuilder.toString());
        db.execSQL(strBuilder.toString());


        // The analy table holds five column names also found in coffer, plus flowRate, which
        // matches the keys CofferDataDb uses for DataAnaly.
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(TABLENAME_ANALY);
        sb.append("(");
        sb.append("_id");
        sb.append(" integer primary key autoincrement,");

        sb.append("perSecondTotal");
        sb.append(" text, ");
        sb.append("perSecondAdd");
        sb.append(" text, ");
        sb.append("saveTime");
        sb.append(" text, ");
        sb.append("water");
        sb.append(" text, ");
        sb.append("flowRate");
        sb.append(" text, ");
        sb.append("totalTime");
        sb.append(" text");

        sb.append(")");
        sb.append(";");

        Log.d(TAG, "onCreate: db==" + sb.toString());
        db.execSQL(sb.toString());
    }

    //升级：删除旧表后重建
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DROP TABLE IF EXISTS keeps the upgrade from failing when a table is already gone; the
        // stored rows are not migrated before onCreate rebuilds the tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_ANALY);
        onCreate(db);

    }

}
