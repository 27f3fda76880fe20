// Stand-in for the React Native package SplashScreenReactPackage: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package org.devio.rn.splashscreen;

import com.facebook.react.shell.MainReactPackage;

public class SplashScreenReactPackage extends MainReactPackage {
}
