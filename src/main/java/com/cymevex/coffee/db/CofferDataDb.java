/*
 * Stores and loads brew records and flow-analysis records in the two SQLite tables that
 * SqliteHelper creates. The constructor hands a new SqliteHelper to DatabaseManager, so an
 * instance must exist before any method here runs. Every method then gets the database from
 * DatabaseManager.getInstance().openDatabase() and ends with closeDatabase(), keeping opens and
 * closes paired. Writes map model getters to column names one to one, and reads map the same names
 * back through a Cursor.
 */
package com.cymevex.coffee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymevex.coffee.model.BaseData;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.model.DataAnaly;

import java.util.ArrayList;
import java.util.List;

public class CofferDataDb {

    private Context mContext;
    private SqliteHelper mSqliteHelper;

    public CofferDataDb(Context context) {
        this.mContext = context;
        mSqliteHelper = new SqliteHelper(mContext);
        // The readers and writers below reach the database only through DatabaseManager, so they
        // depend on this call having run.
        DatabaseManager.initializeInstance(mSqliteHelper);

    }

    /**
     * Writes one row into the coffer table; every ContentValues key must match a column created in
     * SqliteHelper.onCreate, or SQLiteDatabase.insert fails and returns -1. No _id is put, so
     * SQLite assigns the next autoincrement value, and because the returned row id is not kept,
     * the new _id is only visible by reading the table back.
     */
    public void insert(CofferData cofferData) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("coffeeName", cofferData.getCoffeeName());
        cv.put("bean", cofferData.getBean());
        cv.put("coffeeAdr", cofferData.getCoffeeAdr());
        cv.put("glass", cofferData.getGlass());
        cv.put("kettle", cofferData.getKettle());
        cv.put("grind", cofferData.getGrind());
        cv.put("temp", cofferData.getTemp());
        cv.put("time", cofferData.getTime());
        cv.put("ratio", cofferData.getRatio());
        cv.put("remarks", cofferData.getRemarks());


        cv.put("totalTime", cofferData.getTotalTime());
        cv.put("perSecondTotal", cofferData.getPerSecondTotal());
        cv.put("perSecondAdd", cofferData.getPerSecondAdd());
        cv.put("water", cofferData.getWater());
        cv.put("saveTime", cofferData.getSaveTime());


        // imageData goes into the BLOB column as raw bytes; the two JSON fields are stored as text
        // exactly as given.
        cv.put("imageData", cofferData.getImageData());
        cv.put("assessJson", cofferData.getAssessJson());
        cv.put("weightTimeRecordJSon", cofferData.getWeightTimeRecordJSon());

        db.insert(SqliteHelper.TABLENAME, null, cv);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Writes one analysis row into the analy table; flowRate exists only there, while the other
     * five keys also appear in coffer.
     */
    public void insert(DataAnaly dataAnaly) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("totalTime", dataAnaly.getTotalTime());
        cv.put("perSecondTotal", dataAnaly.getPerSecondTotal());
        cv.put("perSecondAdd", dataAnaly.getPerSecondAdd());
        cv.put("water", dataAnaly.getWater());
        cv.put("saveTime", dataAnaly.getSaveTime());
        cv.put("flowRate", dataAnaly.getFlowRate());
        db.insert(SqliteHelper.TABLENAME_ANALY, null, cv);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * The id is bound as a string argument, and SQLite applies the column's integer affinity to
     * it, so "5" matches _id 5; an id with no matching row deletes nothing.
     */
    public void deleteCofferData(BaseData baseData) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(SqliteHelper.TABLENAME, " _id=? ", new String[]{"" + baseData.get_id()});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Same delete against the analy table; ids are numbered per table, so passing a coffer
     * record's id here removes whichever analysis row has that number.
     */
    public void deleteAnalyData(BaseData baseData) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(SqliteHelper.TABLENAME_ANALY, "_id=?", new String[]{"" + baseData.get_id()});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns every analysis row, since the where clause 1 = 1 matches all rows; an empty table
     * yields an empty list. No ORDER BY is given, so row order is whatever SQLite returns.
     */
    public List<DataAnaly> getDataAnaly() {
        List<DataAnaly> dataAnalyList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("select * from " + SqliteHelper.TABLENAME_ANALY + " where 1 = 1", null);
        while (cursor != null && cursor.moveToNext()) {

            DataAnaly dataAnaly = new DataAnaly();

            // Columns are looked up by name; a name not present in the table gives index -1 from
            // getColumnIndex.
            dataAnaly.set_id(cursor.getInt(cursor.getColumnIndex("_id")));

            dataAnaly.setTotalTime(cursor.getString(cursor.getColumnIndex("totalTime")));
            dataAnaly.setPerSecondTotal(cursor.getString(cursor.getColumnIndex("perSecondTotal")));
            dataAnaly.setPerSecondAdd(cursor.getString(cursor.getColumnIndex("perSecondAdd")));
            dataAnaly.setWater(cursor.getString(cursor.getColumnIndex("water")));
            dataAnaly.setSaveTime(cursor.getString(cursor.getColumnIndex("saveTime")));
            dataAnaly.setFlowRate(cursor.getString(cursor.getColumnIndex("flowRate")));
            dataAnalyList.add(dataAnaly);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return dataAnalyList;
    }

    /**
     * Loads every brew record with all its fields, including the image bytes via getBlob; flowRate
     * is not read because the coffer table has no such column.
     */
    public List<CofferData> getHeatset() {
        List<CofferData> heatsetList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("select * from " + SqliteHelper.TABLENAME + " where 1 = 1", null);
        while (cursor != null && cursor.moveToNext()) {

            CofferData cofferData = new CofferData();

            cofferData.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            cofferData.setCoffeeName(cursor.getString(cursor.getColumnIndex("coffeeName")));
            cofferData.setBean(cursor.getString(cursor.getColumnIndex("bean")));
            cofferData.setCoffeeAdr(cursor.getString(cursor.getColumnIndex("coffeeAdr")));
            cofferData.setGlass(cursor.getString(cursor.getColumnIndex("glass")));
            cofferData.setGrind(cursor.getString(cursor.getColumnIndex("grind")));
            cofferData.setImageData(cursor.getBlob(cursor.getColumnIndex("imageData")));
            cofferData.setKettle(cursor.getString(cursor.getColumnIndex("kettle")));
            cofferData.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
            cofferData.setTemp(cursor.getString(cursor.getColumnIndex("temp")));
            cofferData.setTime(cursor.getString(cursor.getColumnIndex("time")));
            cofferData.setTotalTime(cursor.getString(cursor.getColumnIndex("totalTime")));
            cofferData.setPerSecondTotal(cursor.getString(cursor.getColumnIndex("perSecondTotal")));
            cofferData.setPerSecondAdd(cursor.getString(cursor.getColumnIndex("perSecondAdd")));
            cofferData.setWater(cursor.getString(cursor.getColumnIndex("water")));
            cofferData.setSaveTime(cursor.getString(cursor.getColumnIndex("saveTime")));
            cofferData.setRatio(cursor.getString(cursor.getColumnIndex("ratio")));
            cofferData.setAssessJson(cursor.getString(cursor.getColumnIndex("assessJson")));
            cofferData.setWeightTimeRecordJSon(cursor.getString(cursor.getColumnIndex("weightTimeRecordJSon")));

            heatsetList.add(cofferData);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return heatsetList;
    }

}
