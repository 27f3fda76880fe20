/*
 * Names and versions the DBFlow database that the table adapters belong to.
 */
package com.dalleza.db;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(name = AppDatabase.NAME,version = AppDatabase.VERSION)
public class AppDatabase {
	public static final String NAME = "AppDatabase";
	public static final int VERSION = 1;
}
