// Stand-in for React Native's ReactInstanceManager. Its ReactApplicationContext exists from the
// start, so a host can install JS modules (the event emitter) on it; the native modules and view
// managers of every package are created when the first activity resumes, as React Native creates
// them when the app's activity starts, or when a host asks for them.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private final List<ReactPackage> mPackages;
  private final ReactApplicationContext mContext;
  private List<NativeModule> mNativeModules;
  private List<ViewManager> mViewManagers;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    mPackages = packages;
    mContext = new ReactApplicationContext(application);
  }

  public ReactApplicationContext getCurrentReactContext() {
    return mContext;
  }

  public synchronized List<NativeModule> getNativeModules() {
    if (mNativeModules == null) {
      List<NativeModule> modules = new ArrayList<>();
      List<ViewManager> managers = new ArrayList<>();
      for (ReactPackage reactPackage : mPackages) {
        modules.addAll(reactPackage.createNativeModules(mContext));
        managers.addAll(reactPackage.createViewManagers(mContext));
      }
      mViewManagers = managers;
      mNativeModules = modules;
    }
    return mNativeModules;
  }

  public List<ViewManager> getViewManagers() {
    getNativeModules();
    return mViewManagers;
  }

  public void onHostResume(Activity activity) {
    getNativeModules();
    mContext.onHostResume(activity);
  }

  public void onHostDestroy(Activity activity) {
    mContext.onHostDestroy(activity);
  }
}
