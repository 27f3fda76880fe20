// Stand-in for DBFlow (not served by the registries here): column = value, the value a parameter.
// Booleans are stored as 1 and 0.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator implements SQLOperator {
  private final String mColumn;
  private final Object mValue;

  public Operator(String column, Object value) {
    mColumn = column;
    mValue = value;
  }

  @Override
  public String getQuery() {
    return mValue == null ? mColumn + " IS NULL" : mColumn + "=?";
  }

  @Override
  public void addArguments(List<String> arguments) {
    if (mValue instanceof Boolean) {
      arguments.add((Boolean) mValue ? "1" : "0");
    } else if (mValue != null) {
      arguments.add(String.valueOf(mValue));
    }
  }
}
