// Stand-in for DBFlow (not served by the registries here): the SELECT part of a query.
package com.raizlabs.android.dbflow.sql.language;

public class Select {
  private final String mColumns;
  private boolean mDistinct;

  Select(String columns) {
    mColumns = columns;
  }

  public Select distinct() {
    mDistinct = true;
    return this;
  }

  public <T> From<T> from(Class<T> table) {
    return new From<>(table, "SELECT " + (mDistinct ? "DISTINCT " : "") + mColumns);
  }
}
