// Stand-in for DBFlow (not served by the registries here): FROM a model's table and its WHERE
// conditions, run through Android's SQLite with the values as parameters; rows are loaded
// through the model's adapter.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
  private final ModelAdapter<T> mAdapter;
  private final String mSelect;
  private final OperatorGroup mWhere = OperatorGroup.clause();
  private boolean mHasWhere;

  From(Class<T> table, String select) {
    mAdapter = FlowManager.getInstanceAdapter(table);
    mSelect = select;
  }

  public From<T> where(SQLOperator... conditions) {
    for (SQLOperator condition : conditions) {
      mWhere.and(condition);
      mHasWhere = true;
    }
    return this;
  }

  private FlowCursor query(DatabaseWrapper database) {
    List<String> arguments = new ArrayList<>();
    mWhere.addArguments(arguments);
    String sql = mSelect + " FROM " + mAdapter.getTableName() + (mHasWhere ? " WHERE " + mWhere.getQuery() : "");
    return database.rawQuery(sql, arguments.toArray(new String[0]));
  }

  public List<T> queryList() {
    List<T> models = new ArrayList<>();
    try (FlowCursor cursor = query(mAdapter.getDatabaseDefinition().getWritableDatabase())) {
      while (cursor.moveToNext()) {
        T model = mAdapter.newInstance();
        mAdapter.loadFromCursor(cursor, model);
        models.add(model);
      }
    }
    return models;
  }

  /** The first row, or null when none matches. */
  public T querySingle() {
    List<T> models = queryList();
    return models.isEmpty() ? null : models.get(0);
  }

  /** For a COUNT(*) query: whether the count is above 0. */
  public boolean hasData(DatabaseWrapper database) {
    try (FlowCursor cursor = query(database)) {
      return cursor.moveToFirst() && cursor.getLong(0) > 0;
    }
  }
}
