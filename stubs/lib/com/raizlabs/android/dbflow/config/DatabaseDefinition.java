// Stand-in for DBFlow (not served by the registries here): one @Database, opened as
// <name>.db at its version through Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class DatabaseDefinition {
  private final SQLiteOpenHelper mHelper;

  DatabaseDefinition(Context context, Class<?> databaseClass) {
    Database database = databaseClass.getAnnotation(Database.class);
    mHelper = new SQLiteOpenHelper(context, database.name() + ".db", null, database.version()) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        // Tables are created by their adapters when first used.
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
  }

  public DatabaseWrapper getWritableDatabase() {
    return new DatabaseWrapper(mHelper.getWritableDatabase());
  }
}
