// Stand-in for React Native's ReactContextBaseJavaModule: a native module that holds its context.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext mReactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    mReactApplicationContext = reactContext;
  }

  /** Values JS reads as the module's constants; none unless the module says. */
  public Map<String, Object> getConstants() {
    return null;
  }

  /** React Native calls it when it tears the bridge down (a reload); nothing unless the module says. */
  public void onCatalystInstanceDestroy() {
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return mReactApplicationContext;
  }

  protected final Activity getCurrentActivity() {
    return mReactApplicationContext.getCurrentActivity();
  }
}
