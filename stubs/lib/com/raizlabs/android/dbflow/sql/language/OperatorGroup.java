// Stand-in for DBFlow (not served by the registries here): conditions joined with AND.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class OperatorGroup implements SQLOperator {
  private final List<SQLOperator> mConditions = new ArrayList<>();

  public static OperatorGroup clause() {
    return new OperatorGroup();
  }

  /**
   * Conditions are only ever joined with AND here. DBFlow's OperatorGroup can also join them with
   * OR.
   */
  public OperatorGroup and(SQLOperator condition) {
    mConditions.add(condition);
    return this;
  }

  @Override
  public String getQuery() {
    StringBuilder query = new StringBuilder("(");
    for (int i = 0; i < mConditions.size(); i++) {
      query.append(i == 0 ? "" : " AND ").append(mConditions.get(i).getQuery());
    }
    return query.append(")").toString();
  }

  @Override
  public void addArguments(List<String> arguments) {
    for (SQLOperator condition : mConditions) {
      condition.addArguments(arguments);
    }
  }
}
