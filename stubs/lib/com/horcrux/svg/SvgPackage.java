// Stand-in for the React Native package SvgPackage: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package com.horcrux.svg;

import com.facebook.react.shell.MainReactPackage;

public class SvgPackage extends MainReactPackage {
}
