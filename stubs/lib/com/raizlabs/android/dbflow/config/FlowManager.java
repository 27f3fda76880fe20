// Stand-in for DBFlow (not served by the registries here). Each model's adapter is its hand-kept
// class named <Model>_Table; its database is the one the model's @Table names, opened through
// Android's SQLite with the adapter's creation query.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public class FlowManager {
  private static Context sContext;
  private static final Map<Class<?>, DatabaseDefinition> sDatabases = new HashMap<>();
  private static final Map<Class<?>, ModelAdapter<?>> sAdapters = new HashMap<>();

  public static synchronized void init(Context context) {
    sContext = context.getApplicationContext();
    sDatabases.clear();
    sAdapters.clear();
  }

  public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
    DatabaseDefinition definition = sDatabases.get(databaseClass);
    if (definition == null) {
      if (sContext == null) {
        throw new IllegalStateException("FlowManager.init has not run");
      }
      definition = new DatabaseDefinition(sContext, databaseClass);
      sDatabases.put(databaseClass, definition);
    }
    return definition;
  }

  @SuppressWarnings("unchecked")
  public static synchronized <T> ModelAdapter<T> getInstanceAdapter(Class<T> modelClass) {
    ModelAdapter<T> adapter = (ModelAdapter<T>) sAdapters.get(modelClass);
    if (adapter == null) {
      Table table = modelClass.getAnnotation(Table.class);
      if (table == null) {
        throw new IllegalArgumentException(modelClass + " is not a table");
      }
      DatabaseDefinition database = getDatabase(table.database());
      try {
        adapter = (ModelAdapter<T>) Class.forName(modelClass.getName() + "_Table")
            .getConstructor(DatabaseDefinition.class).newInstance(database);
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("no adapter for " + modelClass, e);
      }
      // Here a table is created when its adapter is first looked up. DBFlow instead runs every
      // adapter's creation query when the database is first created.
      database.getWritableDatabase().execSQL(adapter.getCreationQuery());
      sAdapters.put(modelClass, adapter);
    }
    return adapter;
  }
}
