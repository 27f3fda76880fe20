/*
 * Checks app start-up and the path back from background through the Harness phone and stub NAS.
 * The first test inspects what the host registered; the second drives promises and lifecycle
 * lines, then checks events, the app's broadcasts and files under the NAS root.
 */
package com.dalleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.Test;

/** The start, and going to the background and back. */
public class AppStartTest extends Harness {

    @Test
    public void startCreatesTheFourModulesAndTheListViewManager() {
        assertEquals(new TreeSet<>(java.util.Arrays.asList("BackupModule", "FileManageModule", "ServerModule", "ToolModule")),
                new TreeSet<>(host.modules.keySet()));
        assertTrue(host.viewManagers.get("CustomListView") instanceof ReactListViewManager);
    }

    @Test
    public void backInTheForegroundDetectionRestartsAndChosenFoldersAreBackedUp() throws Exception {
        startNas();
        pairBoth();
        File camera = new File(phone, "DCIM/Camera");
        camera.mkdirs();
        host.promise("BackupModule", "setBackupFolder", "PICTURE_FOLDER", "[\"" + camera + "\"]");
        host.promise("BackupModule", "setAutoBackup", "AUTO_BACKUP_PICTURE", true);
        awaitEvent("sendRemainCount {\"status\":2");
        // While the app is in the background, tom disappears from the NAS accounts file and a new
        // picture appears, so the foreground step has to notice both.
        host.line("background");
        Files.write(accounts.toPath(), "ann pw tk\n".getBytes());
        write("DCIM/Camera/new.jpg", 900);
        host.line("foreground");
        // The repeated detection reports the missing account as accountDeleted 523; the account is
        // then restored before the upload is awaited.
        awaitEvent("accountDeleted 523");
        Files.write(accounts.toPath(), "tom secret tok\n".getBytes());
        boolean rescanned = false;
        // True once any media-scan broadcast sent so far names the camera folder itself.
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            rescanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) && Uri.fromFile(camera).equals(intent.getData());
        }
        assertTrue(rescanned);
        // The upload lands under the device id with colons removed, and may take up to 40 s.
        assertTrue(host.waitFor(() -> new File(nasRoot, DEV1.replace(":", "") + "/files/Backup/Picture/Camera/new.jpg").exists(), 40));
    }
}
