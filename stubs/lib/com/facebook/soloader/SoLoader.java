// Stand-in for SoLoader, React Native's native library loader. There are no native libraries to
// load on a JVM (the real init fails without an installed APK), so init only records that it ran.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  private static boolean sInitialized;

  public static void init(Context context, boolean nativeExopackage) {
    sInitialized = context != null;
  }
}
