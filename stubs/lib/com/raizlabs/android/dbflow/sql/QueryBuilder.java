// Stand-in for DBFlow (not served by the registries here).
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
  /** Puts a name in backquotes unless it already is. */
  public static String quoteIfNeeded(String name) {
    return name.startsWith("`") && name.endsWith("`") ? name : "`" + name + "`";
  }
}
