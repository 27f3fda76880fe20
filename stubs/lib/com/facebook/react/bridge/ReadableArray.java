// Stand-in for React Native's ReadableArray: a plain list of the JSON values JS passed.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ReadableArray {
  protected final List<Object> mValues;

  public ReadableArray(List<Object> values) {
    mValues = values;
  }

  public String getString(int index) {
    return (String) mValues.get(index);
  }

  public boolean getBoolean(int index) {
    return (Boolean) mValues.get(index);
  }

  public ArrayList<Object> toArrayList() {
    return new ArrayList<>(mValues);
  }

  /** The values as JSON text. */
  @Override
  public String toString() {
    return new JSONArray(toArrayList()).toString();
  }
}
