// Stand-in for DBFlow (not served by the registries here): a cursor read by column name.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {
  public FlowCursor(Cursor cursor) {
    super(cursor);
  }

  /** The column's text, or null when the column is missing or NULL. */
  public String getStringOrDefault(String columnName) {
    int index = getColumnIndex(columnName);
    return index == -1 || isNull(index) ? null : getString(index);
  }

  public boolean getBoolean(int index) {
    return getInt(index) == 1;
  }
}
