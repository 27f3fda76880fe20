// Stand-in for React Native's ReactActivity: the activity that starts React Native and tells it
// which activity is current. There is no JS to render, so it shows what a host adds to it.
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {

  protected String getMainComponentName() {
    return null;
  }

  private ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactInstanceManager().onHostResume(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getReactInstanceManager().onHostDestroy(this);
  }
}
