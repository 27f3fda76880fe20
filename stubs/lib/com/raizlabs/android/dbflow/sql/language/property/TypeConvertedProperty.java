// Stand-in for DBFlow (not served by the registries here): a column stored through a
// TypeConverter. Conditions on such columns are not used, so the getter is not kept.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;

public class TypeConvertedProperty<T, V> extends Property<V> {
  public TypeConvertedProperty(Class<?> table, String columnName, boolean convertToDB, TypeConverterGetter getter) {
    super(table, columnName);
  }

  public interface TypeConverterGetter {
    TypeConverter getTypeConverter(Class<?> modelClass);
  }
}
