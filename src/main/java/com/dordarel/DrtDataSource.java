/*
 * Wraps the app's local SQLite cache. The cache holds an info row with a data version and
 * installation id, race records, one data string per record key, a purchase table that is read
 * only through joins, and ad units. The constructor opens a writable handle and the caller closes
 * it when finished. Batch inserts run inside one transaction, and the flush methods clear rows
 * before a reload.
 */
package com.dordarel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DrtDataSource
{
    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Table names are joined straight into SQL text, so they must stay plain identifiers.
     */
    private final static String TABLE_APP_INFO ="drg_app_info";
    private final static String TABLE_PURCHASE ="drg_purchase";
    private final static String TABLE_RECORDS_DATA ="drg_records_data";
    private final static String TABLE_RECORDS ="drg_records";
    private final static String TABLE_AD_UNITS ="ad_units";

    public DrtDataSource(Context context){
        dbHelper = new MySQLiteHelper(context);
        // close() runs before open(). Its empty catch absorbs the exception raised while database
        // is still unset, so construction goes on to open().
        close();
        open();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper and then the handle. Any exception is swallowed, so a repeat call has no
     * visible effect.
     */
    public void close() {
        try {
            dbHelper.close();
            database.close();
        }catch(Exception e){
        }
    }

    /*
        drg_records
     */

    public void addRecords(List<DrtRecord> records){
        // All inserts share one transaction. If any call throws, setTransactionSuccessful is
        // skipped, endTransaction rolls every insert back, and the exception is rethrown.
        // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so such
        // a row does not stop the batch.
        database.beginTransaction();
        try {
            for (DrtRecord record : records) {
                addRecord(record);
            }
            database.setTransactionSuccessful();
        }catch(Exception ex){
            throw ex;
        }finally {
            database.endTransaction();
        }
   }

    /**
     * Maps fields onto same-named columns and stores record_new as 1 or 0. hasData and purchase_id
     * are not written; getRecords computes them.
     */
    public void addRecord(DrtRecord record){
        ContentValues initialValues = new ContentValues();
        initialValues.put("record_key", record.record_key);
        initialValues.put("record_time", record.record_time);
        initialValues.put("record_level", record.record_level);

        initialValues.put("car_id", record.car_id);
        initialValues.put("car_name", record.car_name);
        initialValues.put("race_type", record.race_type);

        initialValues.put("record_payment_type", record.record_payment_type);
        initialValues.put("record_new", (record.record_new)?1:0 );
        initialValues.put("record_best_seller", record.record_best_seller);
        database.insert(TABLE_RECORDS, null ,initialValues);
    }

    public void flushRecords(){
        // Deletes every record whose key has no matching purchase row, so purchased records
        // survive a reload. Example: keys A, B and C with a purchase only for B leaves just B.
        String sql = "DELETE FROM "+ TABLE_RECORDS+" WHERE record_key NOT IN (\n" +
                "              SELECT  rr.record_key\n" +
                "              FROM "+ TABLE_RECORDS+" rr\n" +
                "              INNER JOIN "+ TABLE_PURCHASE +" p ON p.record_key = rr.record_key\n" +
                "          );";

        database.execSQL(sql);
    }

    public int getRecordsCount(){
        // COUNT(*) always yields exactly one row, so reading column 0 is valid even for an empty
        // table.
        Cursor mCount = database.rawQuery(
                "SELECT COUNT(*) from "+ TABLE_RECORDS, null);
        mCount.moveToFirst();
        int count=  mCount.getInt(0);
        mCount.close();
        return count;
    }

    /**
     * Returns the records for one level and race type, oldest record_time first. It returns null,
     * not an empty list, when none match.
     */
    public List<DrtRecord> getRecords(int result_level, String race_type){

        List<DrtRecord> recordList = new ArrayList<>();

        // result_level is an int written into the SQL text, while race_type is bound as a
        // parameter. Columns 7 and 8 are both 0/1 flags, set by whether a record-data row joined.
        String SELECT_FROM_TABLE_RECORDS ="SELECT \n" +
                "        r.record_key,\n" +
                "        r.record_time,\n" +
                "        r.record_level,\n" +
                "        r.car_id,\n" +
                "        r.car_name,\n" +
                "        r.race_type,\n" +
                "        r.record_payment_type,\n" +
                "        CASE WHEN rd.record_data  IS NULL THEN 0 ELSE 1 END record_data,\n" +
                "        CASE WHEN rd.record_data  IS NULL THEN 0 ELSE 1 END purchase_id,\n" +
                "        r.record_new,\n" +
                "        r.record_best_seller\n" +
                "    FROM "+TABLE_RECORDS+" r\n" +
                "    LEFT JOIN "+TABLE_RECORDS_DATA+" rd ON rd.record_key = r.record_key\n" +
                "    LEFT JOIN "+TABLE_PURCHASE+" p ON p.record_key = r.record_key\n" +
                "    WHERE \n" +
                "        r.record_level = "+String.valueOf(result_level)+" \n" +
                "        AND r.race_type = ?\n" +
                "    ORDER BY " +
                "        r.record_time ASC\n";

        Cursor mCRecord;

        mCRecord = database.rawQuery(SELECT_FROM_TABLE_RECORDS, new String[]{String.valueOf(race_type)});
        if( mCRecord.getCount()==0){
            recordList = null;
            mCRecord.close();
        }else{
            if (mCRecord.moveToFirst()) {
                do {
                    DrtRecord record = new DrtRecord();
                    // Column indexes follow the SELECT list order, so reordering that list means
                    // changing these reads.
                    record.record_key = mCRecord.getString(0);
                    record.record_time = mCRecord.getInt(1);
                    record.record_level = mCRecord.getInt(2);

                    record.car_id = mCRecord.getInt(3);
                    record.car_name = mCRecord.getString(4);
                    record.race_type = mCRecord.getString(5);

                    record.record_payment_type=mCRecord.getInt(6);
                    record.hasData=mCRecord.getInt(7);
                    record.purchase_id=mCRecord.getInt(8);
                    record.record_new = (mCRecord.getInt(9)==1);
                    record.record_best_seller = (mCRecord.getInt(10)==1);
                    recordList.add(record);
                } while (mCRecord.moveToNext());
            }
            mCRecord.close();
        }

        return recordList;
    }

    /**
     * With no info row, this inserts one with version '0' and a fresh UUID and returns 0. The
     * first call therefore seeds the row that setDataVersion later updates.
     */
    public int getDataVersion(){
        Cursor mCAppDataVer;
        int ret = 0;
        //get Version
        mCAppDataVer = database.rawQuery("SELECT app_data_version FROM "+ TABLE_APP_INFO, null);
        mCAppDataVer.moveToFirst();
        if( mCAppDataVer.getCount()==0){
            mCAppDataVer.close();
            String INSERT_INTOAPP_INFO ="INSERT INTO "+TABLE_APP_INFO +"(app_data_version, app_installation_id) VALUES ('0', '"+ DrtMiscellaneous.getUUID()+"') ";
            database.execSQL(INSERT_INTOAPP_INFO);
        }else{
            ret = mCAppDataVer.getInt(0);
            mCAppDataVer.close();
        }
        return ret;
    }

    /**
     * Same lookup-or-seed pattern as getDataVersion. With no row it stores a new UUID and returns
     * that same value, so later calls return the stored id.
     */
    public String getAppInstallationId(){
        Cursor mCAppDataVer;
        String ret = "";
        mCAppDataVer = database.rawQuery("SELECT app_installation_id FROM "+ TABLE_APP_INFO, null);
        mCAppDataVer.moveToFirst();
        if( mCAppDataVer.getCount()==0){
            mCAppDataVer.close();
            ret = DrtMiscellaneous.getUUID();
            String INSERT_INTOAPP_INFO ="INSERT INTO "+ TABLE_APP_INFO +"(app_data_version, app_installation_id)" +
                    " VALUES ('0', '"+ret+"') ";
            database.execSQL(INSERT_INTOAPP_INFO);
        }else{
            ret = mCAppDataVer.getString(0);
            mCAppDataVer.close();
        }
        return ret;
    }

    public void setDataVersion(int value){
        // There is no WHERE clause, so the value is written to every row of the info table.
        String UPDATE_INTOAPP_INFO ="UPDATE  "+ TABLE_APP_INFO +" SET app_data_version= '"+value+"' ";
        database.execSQL(UPDATE_INTOAPP_INFO);
    }

    /**
     * Replaces a key's data by deleting any existing row before inserting. Both statements bind
     * their values as parameters.
     */
    public void addRecordData(String record_key, String record_data){

        String DELETE_FROM_TABLE_RECORDS_DATA = "DELETE FROM "+ TABLE_RECORDS_DATA +" WHERE record_key=?";
        database.execSQL(DELETE_FROM_TABLE_RECORDS_DATA, new Object[]{record_key});

        String INSERT_TABLE_RECORDS_DATA ="INSERT INTO "+ TABLE_RECORDS_DATA +"(record_key, record_data) VALUES (?, ?) ";
        database.execSQL(INSERT_TABLE_RECORDS_DATA, new Object[]{record_key, record_data});
    }

    /**
     * Returns null when no row exists for the key.
     */
    public String getRecordData(String record_key){
        String ret = null;
        String SELECT_FROM_TABLE_RECORDS_DATA = "SELECT record_data FROM "+ TABLE_RECORDS_DATA +" WHERE record_key=?";
        Cursor mRecrdData;
        mRecrdData = database.rawQuery(SELECT_FROM_TABLE_RECORDS_DATA, new String[]{String.valueOf(record_key)});
        mRecrdData.moveToFirst();
        if (mRecrdData.getCount() == 0) {
            mRecrdData.close();
        }else{
            ret = mRecrdData.getString(0);
            mRecrdData.close();
        }
        return ret;
    }

    /**
     * unit_state maps to true only for the stored value 1. Returns null, not an empty list, when
     * the table is empty.
     */
    public List<AdUnit> getAdUnits(){

        List<AdUnit> unitList = new ArrayList<>();

        String SELECT_FROM_TABLE_UNITS ="SELECT \n" +
                "        u.unit_id,\n" +
                "        u.unit_state,\n" +
                "        u.unit_name,\n" +
                "        u.unit_value\n" +
                "    FROM "+ TABLE_AD_UNITS +" u\n" ;

        Cursor mCRecord;

        mCRecord = database.rawQuery(SELECT_FROM_TABLE_UNITS, null);
        if( mCRecord.getCount()==0){
            unitList = null;
            mCRecord.close();
        }else{
            if (mCRecord.moveToFirst()) {
                do {
                    AdUnit unit = new AdUnit();
                    unit.unit_id = mCRecord.getInt(0);
                    unit.unit_state = (mCRecord.getInt(1)==1);
                    unit.unit_name = mCRecord.getString(2);
                    unit.unit_value = mCRecord.getString(3);
                    unitList.add(unit);
                } while (mCRecord.moveToNext());
            }
            mCRecord.close();
        }

        return unitList;
    }

    /**
     * Same transaction pattern as addRecords: an exception rolls back every unit inserted in this
     * call.
     */
    public void addUnits(List<AdUnit> units){
        database.beginTransaction();
        try {
            for (AdUnit unit : units) {
                addUnit(unit);
            }
            database.setTransactionSuccessful();
        }catch(Exception ex){
            throw ex;
        }finally {
            database.endTransaction();
        }
    }

    public void addUnit(AdUnit unit){
        ContentValues initialValues = new ContentValues();
        initialValues.put("unit_id", unit.unit_id);
        initialValues.put("unit_state", (unit.unit_state)?1:0 );
        initialValues.put("unit_name", unit.unit_name);
        initialValues.put("unit_value", unit.unit_value);

        database.insert(TABLE_AD_UNITS, null ,initialValues);
    }

    /**
     * Removes all ad units. DrtMain calls this only after the service returned a non-empty list.
     */
    public void flushUnits(){
        String sql = "DELETE FROM "+ TABLE_AD_UNITS +";";
        database.execSQL(sql);
    }

}
