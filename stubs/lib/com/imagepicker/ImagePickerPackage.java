// Stand-in for the React Native package ImagePickerPackage: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package com.imagepicker;

import com.facebook.react.shell.MainReactPackage;

public class ImagePickerPackage extends MainReactPackage {
}
