// Stand-in for React Native's WritableMap: a plain map that native code fills for JS.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class WritableMap {
  private final Map<String, Object> mValues = new LinkedHashMap<>();

  public void putString(String key, String value) {
    mValues.put(key, value);
  }

  public void putInt(String key, int value) {
    mValues.put(key, value);
  }

  public void putBoolean(String key, boolean value) {
    mValues.put(key, value);
  }

  public void putArray(String key, WritableArray value) {
    mValues.put(key, value);
  }

  /** Nested arrays become plain lists too, so the whole value reads as JSON. */
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> map = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : mValues.entrySet()) {
      Object value = entry.getValue();
      map.put(entry.getKey(), value instanceof WritableArray ? ((WritableArray) value).toArrayList() : value);
    }
    return map;
  }

  /** The values as JSON text. */
  @Override
  public String toString() {
    return new JSONObject(toHashMap()).toString();
  }
}
