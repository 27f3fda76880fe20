// Stand-in for the React Native package RNSharePackage: like every React Native package stand-in it
// contributes nothing that this app's Java code uses (see MainReactPackage).
package cl.json;

import com.facebook.react.shell.MainReactPackage;

public class RNSharePackage extends MainReactPackage {
}
