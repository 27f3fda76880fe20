// Stand-in for DBFlow (not served by the registries here): a column, and the conditions on it.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {
  private final String mName;

  public Property(Class<?> table, String columnName) {
    mName = columnName;
  }

  @Override
  public String getQuery() {
    return QueryBuilder.quoteIfNeeded(mName);
  }

  /** column = value, the value bound as a parameter. */
  public Operator eq(T value) {
    return new Operator(getQuery(), value);
  }

  public Operator is(T value) {
    return eq(value);
  }
}
