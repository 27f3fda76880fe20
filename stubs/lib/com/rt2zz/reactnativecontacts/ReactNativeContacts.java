// Stand-in for the React Native package ReactNativeContacts: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package com.rt2zz.reactnativecontacts;

import com.facebook.react.shell.MainReactPackage;

public class ReactNativeContacts extends MainReactPackage {
}
