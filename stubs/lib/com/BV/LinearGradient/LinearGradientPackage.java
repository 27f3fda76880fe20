// Stand-in for the React Native package LinearGradientPackage: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package com.BV.LinearGradient;

import com.facebook.react.shell.MainReactPackage;

public class LinearGradientPackage extends MainReactPackage {
}
