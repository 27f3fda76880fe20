// Stand-in for DBFlow (not served by the registries here): a WHERE condition with '?' for each
// value, and those values in order.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
  String getQuery();

  void addArguments(List<String> arguments);
}
