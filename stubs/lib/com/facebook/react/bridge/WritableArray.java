// Stand-in for React Native's WritableArray: a plain list that native code fills for JS.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableArray extends ReadableArray {
  public WritableArray() {
    super(new ArrayList<Object>());
  }

  public void pushString(String value) {
    mValues.add(value);
  }

  public void pushMap(WritableMap map) {
    mValues.add(map);
  }

  /** Nested maps become plain maps too, so the whole value reads as JSON. */
  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : mValues) {
      list.add(value instanceof WritableMap ? ((WritableMap) value).toHashMap() : value);
    }
    return list;
  }
}
