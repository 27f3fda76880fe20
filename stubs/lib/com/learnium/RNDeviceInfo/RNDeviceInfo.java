// Stand-in for the React Native package RNDeviceInfo: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package com.learnium.RNDeviceInfo;

import com.facebook.react.shell.MainReactPackage;

public class RNDeviceInfo extends MainReactPackage {
}
