// Stand-in for DBFlow (not served by the registries here): an open Android SQLite database.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseWrapper {
  private final SQLiteDatabase mDatabase;

  public DatabaseWrapper(SQLiteDatabase database) {
    mDatabase = database;
  }

  public void execSQL(String sql) {
    mDatabase.execSQL(sql);
  }

  public FlowCursor rawQuery(String sql, String[] args) {
    return new FlowCursor(mDatabase.rawQuery(sql, args));
  }

  public DatabaseStatement compileStatement(String sql) {
    return new DatabaseStatement(mDatabase.compileStatement(sql));
  }
}
