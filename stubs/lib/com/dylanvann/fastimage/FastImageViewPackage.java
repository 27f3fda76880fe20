// Stand-in for the React Native package FastImageViewPackage: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package com.dylanvann.fastimage;

import com.facebook.react.shell.MainReactPackage;

public class FastImageViewPackage extends MainReactPackage {
}
