// Stand-in for the React Native package RNCameraPackage: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package org.reactnative.camera;

import com.facebook.react.shell.MainReactPackage;

public class RNCameraPackage extends MainReactPackage {
}
