/*
 * Gives access to an SQLiteDatabase without exposing how it is opened or owned.
 */
package com.miberen.mapapp;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {

	SQLiteDatabase getDatabase();
}
