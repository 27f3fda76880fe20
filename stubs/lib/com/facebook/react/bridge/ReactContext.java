// Stand-in for React Native's ReactContext: the Android context of React Native, which knows the
// current activity and reaches JS modules. The JS side is whatever the host (the example, a test)
// installed with installJSModule; without one, getJSModule throws as React Native does before its
// JS has started.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReactContext extends ContextWrapper {
  private final Map<Class<?>, JavaScriptModule> mJSModules = new ConcurrentHashMap<>();
  private volatile Activity mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
    JavaScriptModule module = mJSModules.get(moduleInterface);
    if (module == null) {
      throw new RuntimeException("JS is not running: no " + moduleInterface.getSimpleName());
    }
    return moduleInterface.cast(module);
  }

  public <T extends JavaScriptModule> void installJSModule(Class<T> moduleInterface, T module) {
    mJSModules.put(moduleInterface, module);
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
  }

  public void onHostDestroy(Activity activity) {
    if (mCurrentActivity == activity) {
      mCurrentActivity = null;
    }
  }
}
