// Stand-in for React Native's ReactApplication (the native bridge can't run on a JVM): the
// application that owns the ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
