package com.dalleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalleza.example.JsHost;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A1: the app starts from the manifest and React Native gets CustomPackage's modules. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startCreatesTheFourModulesAndTheListViewManager() throws Exception {
        JsHost host = JsHost.start(null);
        assertEquals(new TreeSet<>(java.util.Arrays.asList("BackupModule", "FileManageModule", "ServerModule", "ToolModule")),
                new TreeSet<>(host.modules.keySet()));
        assertTrue(host.viewManagers.get("CustomListView") instanceof ReactListViewManager);
        assertTrue(host.activity.get().hasWindowFocus() || host.activity.get().getWindow() != null);
    }
}
