// Stand-in for DBFlow (not served by the registries here): a compiled statement with its values
// bound as parameters.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

public class DatabaseStatement {
  private final SQLiteStatement mStatement;

  public DatabaseStatement(SQLiteStatement statement) {
    mStatement = statement;
  }

  public void bindStringOrNull(int index, String value) {
    if (value == null) {
      mStatement.bindNull(index);
    } else {
      mStatement.bindString(index, value);
    }
  }

  public void bindLong(int index, long value) {
    mStatement.bindLong(index, value);
  }

  public long executeInsert() {
    return mStatement.executeInsert();
  }
}
