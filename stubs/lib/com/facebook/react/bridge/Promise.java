// Stand-in for React Native's Promise: the host that calls a method hands one in.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String message);

  void reject(Throwable throwable);
}
