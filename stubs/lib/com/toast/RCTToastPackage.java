// Stand-in for the React Native package RCTToastPackage: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package com.toast;

import com.facebook.react.shell.MainReactPackage;

public class RCTToastPackage extends MainReactPackage {
}
