// Stand-in for React Native's ViewManager: creates a native view for JS and runs the commands JS
// sends to it by id.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

public abstract class ViewManager<T extends View> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }

  /** Command names JS uses, with their ids; none unless the manager says. */
  public Map<String, Integer> getCommandsMap() {
    return null;
  }

  public void receiveCommand(T root, int commandId, ReadableArray args) {
  }
}
