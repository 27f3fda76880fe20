// Stand-in for the React Native package VectorIconsPackage: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package com.oblador.vectoricons;

import com.facebook.react.shell.MainReactPackage;

public class VectorIconsPackage extends MainReactPackage {
}
