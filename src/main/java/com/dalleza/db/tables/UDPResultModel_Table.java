/*
 * Maps UDPResultModel onto the `UDPResultModel` table for DBFlow. The static Property fields name
 * the seven columns for query building, and the SQL strings, bind methods and
 * ALL_COLUMN_PROPERTIES all follow one fixed column order, devid through isUsed. The converter
 * fields turn the services list and the AccessBean into TEXT on write and back on read. devid is
 * the whole primary key, so update, delete and exists all find a row by it.
 */
package com.dalleza.db.tables;

import android.content.ContentValues;

import com.dalleza.bean.AccessBean;
import com.dalleza.db.converter.AccessConverter;
import com.dalleza.db.converter.StringListConverter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.List;

/**
 * This is generated code. Please do not modify
 */
public final class UDPResultModel_Table extends ModelAdapter<UDPResultModel> {
  /**
   * The database adapter for {@link UDPResultModel}
   */
  public UDPResultModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UDPResultModel> getModelClass() {
    return UDPResultModel.class;
  }

  @Override
  public final UDPResultModel newInstance() {
    return new UDPResultModel();
  }

  /**
   * quoteIfNeeded adds backticks when they are absent, so devid and `devid` reach the same case;
   * any other name throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch(columnName) {
      case "`devid`": {
        return devid;
      }
      case "`devtype`": {
        return devtype;
      }
      case "`dev_describe`": {
        return dev_describe;
      }
      case "`devname`": {
        return devname;
      }
      case "`services`": {
        return services;
      }
      case "`access`": {
        return access;
      }
      case "`isUsed`": {
        return isUsed;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * There is one converter instance per adapter. The services and access properties below reach
   * these same instances through FlowManager, so query values are encoded the same way as stored
   * rows.
   */
  private final AccessConverter typeConverterAccessConverter = new AccessConverter();

  private final StringListConverter typeConverterStringListConverter = new StringListConverter();

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, UDPResultModel model) {
    values.put("`devid`", model.getDevid());
    values.put("`devtype`", model.getDevtype());
    values.put("`dev_describe`", model.getDev_describe());
    values.put("`devname`", model.getDevname());
    // A null list or bean is stored as SQL NULL without calling the converter; otherwise the
    // converter's text is stored.
    values.put("`services`", model.getServices() != null ? typeConverterStringListConverter.getDBValue(model.getServices()) : null);
    values.put("`access`", model.getAccess() != null ? typeConverterAccessConverter.getDBValue(model.getAccess()) : null);
    // The boolean becomes INTEGER 1 or 0 to match the isUsed column type.
    values.put("`isUsed`", model.isUsed() ? 1 : 0);
  }

  /**
   * Values fill slots 1 + start through 7 + start. With start 0 they fill the seven placeholders
   * of getCompiledStatementQuery in column order; a larger start places them after arguments bound
   * earlier.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UDPResultModel model,
                                    int start) {
    statement.bindStringOrNull(1 + start, model.getDevid());
    statement.bindStringOrNull(2 + start, model.getDevtype());
    statement.bindStringOrNull(3 + start, model.getDev_describe());
    statement.bindStringOrNull(4 + start, model.getDevname());
    statement.bindStringOrNull(5 + start, model.getServices() != null ? typeConverterStringListConverter.getDBValue(model.getServices()) : null);
    statement.bindStringOrNull(6 + start, model.getAccess() != null ? typeConverterAccessConverter.getDBValue(model.getAccess()) : null);
    statement.bindLong(7 + start, model.isUsed() ? 1 : 0);
  }

  /**
   * Slots 1 to 7 feed the SET list and slot 8 feeds the WHERE devid, so the row updated is the one
   * keyed by the model's current devid.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, UDPResultModel model) {
    statement.bindStringOrNull(1, model.getDevid());
    statement.bindStringOrNull(2, model.getDevtype());
    statement.bindStringOrNull(3, model.getDev_describe());
    statement.bindStringOrNull(4, model.getDevname());
    statement.bindStringOrNull(5, model.getServices() != null ? typeConverterStringListConverter.getDBValue(model.getServices()) : null);
    statement.bindStringOrNull(6, model.getAccess() != null ? typeConverterAccessConverter.getDBValue(model.getAccess()) : null);
    statement.bindLong(7, model.isUsed() ? 1 : 0);
    statement.bindStringOrNull(8, model.getDevid());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, UDPResultModel model) {
    statement.bindStringOrNull(1, model.getDevid());
  }

  /**
   * Text columns are read by name; getStringOrDefault returns the default instead of failing when
   * a column is absent or NULL.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, UDPResultModel model) {
    model.setDevid(cursor.getStringOrDefault("devid"));
    model.setDevtype(cursor.getStringOrDefault("devtype"));
    model.setDev_describe(cursor.getStringOrDefault("dev_describe"));
    model.setDevname(cursor.getStringOrDefault("devname"));
    // Converter columns are decoded only when they are present and not NULL; for example, stored
    // text a,b becomes a two-element services list.
    int index_services = cursor.getColumnIndex("services");
    if(index_services != -1 && !cursor.isNull(index_services)) {
      model.setServices(typeConverterStringListConverter.getModelValue(cursor.getString(index_services)));
    } else {
      // Both converters return null for null input, so a missing or NULL column leaves the field
      // null.
      model.setServices(typeConverterStringListConverter.getModelValue(null));
    }
    int index_access = cursor.getColumnIndex("access");
    if(index_access != -1 && !cursor.isNull(index_access)) {
      model.setAccess(typeConverterAccessConverter.getModelValue(cursor.getString(index_access)));
    } else {
      model.setAccess(typeConverterAccessConverter.getModelValue(null));
    }
    int index_isUsed = cursor.getColumnIndex("isUsed");
    if(index_isUsed != -1 && !cursor.isNull(index_isUsed)) {
      model.setUsed(cursor.getBoolean(index_isUsed));
    } else {
      // A missing or NULL isUsed reads as false.
      model.setUsed(false);
    }
  }

  /**
   * Counts rows matching getPrimaryConditionClause, so this is true exactly when a row with the
   * model's devid is stored.
   */
  @Override
  public final boolean exists(UDPResultModel model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(UDPResultModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UDPResultModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(devid.eq(model.getDevid()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `UDPResultModel`(`devid`,`devtype`,`dev_describe`,`devname`,`services`,`access`,`isUsed`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Because devid alone is the primary key, inserting a second row with the same devid conflicts
    // with the stored row. services and access are TEXT because their converters encode to String.
    return "CREATE TABLE IF NOT EXISTS `UDPResultModel`(`devid` TEXT, `devtype` TEXT, `dev_describe` TEXT, `devname` TEXT, `services` TEXT, `access` TEXT, `isUsed` INTEGER, PRIMARY KEY(`devid`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `UDPResultModel` WHERE `devid`=?";
  }

  @Override
  public final String getTableName() {
    return "`UDPResultModel`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Every column, devid included, is rewritten; the trailing WHERE placeholder is slot 8 in
    // bindToUpdateStatement.
    return "UPDATE `UDPResultModel` SET `devid`=?,`devtype`=?,`dev_describe`=?,`devname`=?,`services`=?,`access`=?,`isUsed`=? WHERE `devid`=?";
  }

  public static final Property<String> devid = new Property<String>(UDPResultModel.class, "devid");

  public static final Property<String> devtype = new Property<String>(UDPResultModel.class, "devtype");

  public static final Property<String> dev_describe = new Property<String>(UDPResultModel.class, "dev_describe");

  public static final Property<String> devname = new Property<String>(UDPResultModel.class, "devname");

  /**
   * The getter casts the adapter registered for the model class to this type to reach
   * typeConverterStringListConverter, so where clauses on services encode values the same way rows
   * do.
   */
  public static final TypeConvertedProperty<String, List> services = new TypeConvertedProperty<String, List>(UDPResultModel.class, "services", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((UDPResultModel_Table)FlowManager.getInstanceAdapter(modelClass)).typeConverterStringListConverter;
      }
    });

  public static final TypeConvertedProperty<String, AccessBean> access = new TypeConvertedProperty<String, AccessBean>(UDPResultModel.class, "access", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((UDPResultModel_Table)FlowManager.getInstanceAdapter(modelClass)).typeConverterAccessConverter;
      }
    });

  /**
   * DbManager.getCurrentDev filters on this property being true, matching the stored 1.
   */
  public static final Property<Boolean> isUsed = new Property<Boolean>(UDPResultModel.class, "isUsed");

  /**
   * The order here matches the columns of the SQL strings and bind methods; getAllColumnProperties
   * returns this shared array.
   */
  public final static IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{devid, devtype, dev_describe, devname, services, access, isUsed};
}
