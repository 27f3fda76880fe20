// Stand-in for the React Native package OrientationPackage: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package com.github.yamill.orientation;

import com.facebook.react.shell.MainReactPackage;

public class OrientationPackage extends MainReactPackage {
}
