/*
 * Defines the schema of the local SQLite database DrtDB at version 6: records, purchases, app
 * info, record data and ad units. onCreate makes each table with IF NOT EXISTS, and onUpgrade runs
 * the version 6 changes and then calls onCreate, so an upgraded database gains any tables it
 * lacks.
 */
package com.dordarel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper
{

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which only has
	 * steps for a new version of 6.
	 */
	private static final int DATABASE_VERSION = 6;
	private static final String DATABASE_NAME = "DrtDB";

	public MySQLiteHelper( Context context )
	{
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
	}

	@Override
	public void onCreate( SQLiteDatabase sqLiteDatabase )
	{

		// IF NOT EXISTS lets onUpgrade rerun onCreate without failing on tables that are already
		// there.
		String CREATE_RECORDS_TABLE = "CREATE TABLE IF NOT EXISTS drg_records ("
				+ "record_key VARCHAR(10), "
				+ "record_time INTEGER, "
				+ "record_level INTEGER, "
				+ "car_id INTEGER, "
				+ "car_name VARCHAR(50), "
				+ "race_type VARCHAR(4), "
				+ "record_payment_type INTEGER, "
				+ "record_new INTEGER, "
				+ "record_best_seller INTEGER)";

		sqLiteDatabase.execSQL( CREATE_RECORDS_TABLE );

		String CREATE_PURCHASE_TABLE = "CREATE TABLE IF NOT EXISTS drg_purchase ("
				+ "purchase_id VARCHAR(50), "
				+ "record_key VARCHAR(10))";

		sqLiteDatabase.execSQL( CREATE_PURCHASE_TABLE );

		String CREATE_APP_INFO_TABLE = "CREATE TABLE IF NOT EXISTS drg_app_info ("
				+ "app_data_version INTEGER, "
				+ "app_installation_id VARCHAR(36))";

		sqLiteDatabase.execSQL( CREATE_APP_INFO_TABLE );

		// record_key is the primary key, so each key has one data row; a second plain insert with
		// the same key breaks the constraint.
		String CREATE_RECORDS_DATA_TABLE = "CREATE TABLE IF NOT EXISTS drg_records_data ("
				+ "record_key VARCHAR(10) PRIMARY KEY NOT NULL UNIQUE, "
				+ "record_data TEXT)";

		sqLiteDatabase.execSQL( CREATE_RECORDS_DATA_TABLE );
		
		
		String CREATE_AD_UNITS = "CREATE TABLE IF NOT EXISTS ad_units ("
				+ "unit_id INTEGER PRIMARY KEY NOT NULL UNIQUE, "
				+ "unit_name VARCHAR(50) UNIQUE, "
				+ "unit_state INTEGER, "
				+ "unit_value VARCHAR(255))";


		sqLiteDatabase.execSQL( CREATE_AD_UNITS );

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion )
	{

		
		// Add the ad units table and the best seller column
		// when upgrading to version 6
		if( oldVersion < 6 && newVersion == 6 )
		{
			String CREATE_AD_UNITS = "CREATE TABLE IF NOT EXISTS ad_units ("
					+ "unit_id INTEGER PRIMARY KEY NOT NULL UNIQUE, "
					+ "unit_name VARCHAR(50) UNIQUE, "
					+ "unit_state INTEGER, "
					+ "unit_value VARCHAR(255))";


			db.execSQL( CREATE_AD_UNITS );
			
			// An existing drg_records table is not changed by CREATE TABLE IF NOT EXISTS, so the
			// new column has to be added here.
			String alter_best = "ALTER TABLE drg_records ADD COLUMN record_best_seller INTEGER;";
			db.execSQL( alter_best );
		}
			
		// Creates any table an older database lacks; existing tables keep their columns.
		this.onCreate( db );

	}


	public void AddRecord(DrtRecord record)
	{
	}
}
