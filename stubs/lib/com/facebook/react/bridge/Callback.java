// Stand-in for React Native's Callback: the host that calls a method hands one in.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
