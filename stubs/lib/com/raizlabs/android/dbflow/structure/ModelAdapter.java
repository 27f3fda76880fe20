// Stand-in for DBFlow (not served by the registries here): what a model's hand-kept adapter
// (<Model>_Table) tells about its table, and how it binds and loads a model.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Only the hooks a model's adapter fills in are kept here; DBFlow's own ModelAdapter also has the
 * methods that save, insert, update and delete a model through these hooks, and this stub has none
 * of them.
 */
public abstract class ModelAdapter<TModel> {
  private final DatabaseDefinition mDatabaseDefinition;

  public ModelAdapter(DatabaseDefinition databaseDefinition) {
    mDatabaseDefinition = databaseDefinition;
  }

  public DatabaseDefinition getDatabaseDefinition() {
    return mDatabaseDefinition;
  }

  public abstract Class<TModel> getModelClass();

  public abstract TModel newInstance();

  public abstract Property getProperty(String columnName);

  public abstract IProperty[] getAllColumnProperties();

  public abstract void bindToInsertValues(ContentValues values, TModel model);

  public abstract void bindToInsertStatement(DatabaseStatement statement, TModel model, int start);

  public abstract void bindToUpdateStatement(DatabaseStatement statement, TModel model);

  public abstract void bindToDeleteStatement(DatabaseStatement statement, TModel model);

  public abstract void loadFromCursor(FlowCursor cursor, TModel model);

  public abstract boolean exists(TModel model, DatabaseWrapper wrapper);

  public abstract OperatorGroup getPrimaryConditionClause(TModel model);

  public abstract String getCompiledStatementQuery();

  public abstract String getCreationQuery();

  public abstract String getDeleteStatementQuery();

  public abstract String getTableName();

  public abstract String getUpdateStatementQuery();
}
