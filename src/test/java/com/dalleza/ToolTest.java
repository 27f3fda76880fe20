/*
 * Checks ToolModule calls through the test host: the update check, version comparison, the URI
 * that opened the app, cache size and clearing, phone info and navigation bar height. It also
 * checks BackupModule's orientation request, the FileProvider authority, and DbManager reading the
 * device table. The update check runs against an UpdateServer on port 8091 serving JSON that
 * checkWith writes first. The table test inserts rows straight through DBFlow, so DbManager is
 * exercised only for reading.
 */
package com.dalleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.dalleza.bean.AccessBean;
import com.dalleza.db.DbManager;
import com.dalleza.db.tables.UDPResultModel;
import com.dalleza.utils.VersionUtil;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import update.UpdateServer;

/** Tool calls, orientation, the share authority and the device table. */
public class ToolTest extends Harness {

    /**
     * Serves update JSON with the given version on port 8091 and returns the checkForUpdate result
     * as text. The server stops in finally so the next call can bind the same port.
     */
    private String checkWith(String version) throws Exception {
        File data = tmp.newFile();
        // zh_url is empty and en_url is set, so the expected results below show that the English
        // url and changelog are the ones chosen.
        Files.write(data.toPath(), ("{\"version\":\"" + version + "\",\"zh_url\":\"\",\"en_url\":\"http://update.example:8091/app\","
                + "\"changelog\":{\"zh\":[\"修复\"],\"en\":[\"Fixes\"]}}").getBytes("UTF-8"));
        UpdateServer server = UpdateServer.start(8091, data);
        try {
            return host.promise("ToolModule", "checkForUpdate").await(10).toString();
        } finally {
            server.stop();
        }
    }

    @Test
    public void updateCheckTellsUpdateNoneOrFailed() throws Exception {
        // 1.2.0 is newer than the app's 1.0.0, so the status is 0 with the url, the new version,
        // the English changelog and currentVersion.
        assertEquals("{\"status\":\"0\",\"url\":\"http:\\/\\/update.example:8091\\/app\",\"version\":\"1.2.0\","
                + "\"changelog\":[\"Fixes\"],\"currentVersion\":\"1.0.0\"}", checkWith("1.2.0"));
        // The app's own version gives status 1 and an empty url.
        assertTrue(checkWith("1.0.0").startsWith("{\"status\":\"1\",\"url\":\"\""));
        // With no server running the check fails with status 2.
        assertTrue(host.promise("ToolModule", "checkForUpdate").await(10).toString().startsWith("{\"status\":\"2\""));
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // The app is 1.0.0. 1.0.10 gives -1 because 0 is less than 10 in the third part. 1.0 gives
        // 0, so a missing part matches a 0. 0.10.9 gives 1 because the first parts 1 and 0 already
        // decide.
        assertEquals(-1, VersionUtil.checkVersion(host.app, "1.0.10"));
        assertEquals(0, VersionUtil.checkVersion(host.app, "1.0"));
        assertEquals(1, VersionUtil.checkVersion(host.app, "0.10.9"));
        assertEquals("1.0.0", VersionUtil.getVersionName(host.app));
    }

    @Test
    public void initialUrlIsTheUriThatOpenedTheApp() throws Exception {
        // An activity started without such an intent gives null.
        assertNull(host.promise("ToolModule", "getInitialURL").await(1));
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // For ACTION_SEND the URI comes from the EXTRA_STREAM extra.
        host.activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, photo)).setup();
        assertEquals(photo.toString(), host.promise("ToolModule", "getInitialURL").await(1));
        // For ACTION_VIEW it is the intent's data URI.
        host.activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.pdf"))).setup();
        assertEquals("file:///sdcard/a.pdf", host.promise("ToolModule", "getInitialURL").await(1));
    }

    @Test
    public void cacheSizeCountsBothCachesAndClearingEmptiesThem() throws Exception {
        // 1 KB in the internal cache plus 1 MB in a subdirectory of the external cache: 1024 +
        // 1048576 bytes is about 1.00098 MB, shown with two decimals as 1.00MB. The subdirectory
        // must therefore be counted.
        Files.write(new File(host.app.getCacheDir(), "a").toPath(), new byte[1024]);
        new File(host.app.getExternalCacheDir(), "d").mkdirs();
        Files.write(new File(host.app.getExternalCacheDir(), "d/b").toPath(), new byte[1024 * 1024]);
        assertEquals("1.00MB", host.promise("ToolModule", "getCacheSize").await(1));
        assertEquals(true, host.promise("ToolModule", "clearCache").await(1));
        // After clearing, the size is 0.00B, yet the cache directory itself must still exist.
        assertEquals("0.00B", host.promise("ToolModule", "getCacheSize").await(1));
        assertTrue(host.app.getCacheDir().isDirectory());
    }

    @Test
    public void equipmentInfoDescribesThePhone() throws Exception {
        // language reads en under the test locale, and the other fields come straight from Build;
        // deviceBoand is the key exactly as the module writes it.
        assertEquals("{\"language\":\"en\",\"sysVersion\":\"" + Build.VERSION.RELEASE + "\",\"phoneModel\":\"" + Build.MODEL
                        + "\",\"deviceName\":\"" + Build.DEVICE + "\",\"deviceBrand\":\"" + Build.BRAND + "\",\"deviceBoand\":\""
                        + Build.BOARD + "\",\"deviceManufacturer\":\"" + Build.MANUFACTURER + "\"}",
                host.promise("ToolModule", "equipmentInfo").await(1).toString());
    }

    @Test
    public void navigationBarHeightIsZeroWhenGesturesHideIt() throws Exception {
        // The default test device reports a bar with some height.
        int height = (Integer) host.promise("ToolModule", "getNavigationBarHeight").await(1);
        assertTrue(height > 0);
        // Setting the Global flag force_fsg_nav_bar to 1 makes the module report 0.
        Settings.Global.putInt(host.app.getContentResolver(), "force_fsg_nav_bar", 1);
        assertEquals(0, host.promise("ToolModule", "getNavigationBarHeight").await(1));
    }

    @Test
    public void orientationFollowsTheRequest() throws Exception {
        // The promise resolves the request as the string true or false, and the activity asks for
        // landscape or portrait accordingly.
        assertEquals("true", host.promise("BackupModule", "setInterfaceOrientation", true).await(1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.get().getRequestedOrientation());
        assertEquals("false", host.promise("BackupModule", "setInterfaceOrientation", false).await(1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.get().getRequestedOrientation());
    }

    @Test
    public void shareAuthorityIsTheManifestsFileProvider() throws Exception {
        File photo = new File(phone, "DCIM/x.jpg");
        // getUriForFile throws unless the authority matches a provider in the manifest. The file
        // under phone maps to the path named external.
        assertEquals("content://com.dalleza.fileprovider/external/DCIM/x.jpg",
                FileProvider.getUriForFile(host.app, host.app.getFileProviderAuthority(), photo).toString());
    }

    /**
     * One device row with two services and an access of lan, empty wan, domain and port; used
     * marks the current device.
     */
    private static UDPResultModel row(String devid, boolean used) {
        UDPResultModel model = new UDPResultModel();
        model.setDevid(devid);
        model.setDevname("nas-" + devid);
        model.setServices(Arrays.asList("nas", "webdav"));
        AccessBean access = new AccessBean();
        access.setLan_ip("192.0.2.7");
        access.setWan_ip("");
        access.setDomain("nas.example");
        access.setPort("8080");
        model.setAccess(access);
        model.setUsed(used);
        return model;
    }

    @Test
    public void deviceTableGivesItsRowsAndTheCurrentOne() {
        // Rows go in through DBFlow's adapter and a compiled insert statement, not through
        // DbManager.
        ModelAdapter<UDPResultModel> adapter = FlowManager.getInstanceAdapter(UDPResultModel.class);
        DbManager db = new DbManager();
        // On an empty table getCurrentDev gives null.
        assertNull(db.getCurrentDev());
        for (UDPResultModel model : Arrays.asList(row("A1", false), row("B2", true))) {
            DatabaseStatement insert = adapter.getDatabaseDefinition().getWritableDatabase().compileStatement(adapter.getCompiledStatementQuery());
            // The 0 is the index that binding starts from.
            adapter.bindToInsertStatement(insert, model, 0);
            insert.executeInsert();
        }
        List<UDPResultModel> all = db.getDevList();
        assertEquals(2, all.size());
        // Services and access come back as objects, so both survive being stored in and read from
        // the table.
        assertEquals(Arrays.asList("nas", "webdav"), all.get(0).getServices());
        assertEquals("nas.example", all.get(0).getAccess().getDomain());
        assertEquals("8080", all.get(0).getAccess().getPort());
        // Only B2 was inserted with used true, so it is the current device.
        assertEquals("B2", db.getCurrentDev().getDevid());
        assertTrue(db.getCurrentDev().isUsed());
        // A row whose trailing access parts are empty loads too.
        UDPResultModel bare = row("C3", false);
        bare.getAccess().setDomain("");
        bare.getAccess().setPort("");
        DatabaseStatement insert = adapter.getDatabaseDefinition().getWritableDatabase().compileStatement(adapter.getCompiledStatementQuery());
        adapter.bindToInsertStatement(insert, bare, 0);
        insert.executeInsert();
        // The third row's empty port reads back as an empty string.
        assertEquals("", db.getDevList().get(2).getAccess().getPort());
    }
}
