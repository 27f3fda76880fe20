/*
 * Builds fresh instances on every call: four native modules, each given the React context passed
 * in, and one view manager that takes no context; JsHost later keys them by their names.
 */
package com.dalleza;

import com.dalleza.module.BackupModule;
import com.dalleza.module.FileManageModule;
import com.dalleza.module.ServerModule;
import com.dalleza.module.ToolModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands React Native this app's own native modules and the CustomListView manager.
 */
public class CustomPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The explicit type argument makes this a List<NativeModule> rather than a list of the
        // concrete module classes, and the list is fixed-size.
        return Arrays.<NativeModule>asList(
                new ServerModule(reactContext),
                new BackupModule(reactContext),
                new FileManageModule(reactContext),
                new ToolModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An immutable one-element list.
        return Collections.<ViewManager>singletonList(new ReactListViewManager());
    }
}
