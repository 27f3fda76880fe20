// Stand-in for DBFlow (not served by the registries here): where queries start.
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {
  /** SELECT * */
  public static Select select() {
    return new Select("*");
  }

  /** SELECT COUNT(*) */
  public static Select selectCountOf() {
    return new Select("COUNT(*)");
  }
}
