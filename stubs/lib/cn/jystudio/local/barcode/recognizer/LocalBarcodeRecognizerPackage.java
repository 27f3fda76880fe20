// Stand-in for the React Native package LocalBarcodeRecognizerPackage: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package cn.jystudio.local.barcode.recognizer;

import com.facebook.react.shell.MainReactPackage;

public class LocalBarcodeRecognizerPackage extends MainReactPackage {
}
