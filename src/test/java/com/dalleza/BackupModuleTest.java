/*
 * Drives BackupModule through JsHost promises against the stub NAS devices and checks three kinds
 * of result: sendRemainCount events carrying status, type and remaining count, the isBackup and
 * getAutoBackup promises, and files under the device's folder in the NAS root. Most tests start
 * the NAS and pair both devices, place files on the phone with write, choose folders and enable
 * auto-backup; awaitIdle then waits until neither a picture nor a video run is active.
 */
package com.dalleza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalleza.bean.UploadFileBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Backup settings, picture, video, contacts and fragment uploads. */
public class BackupModuleTest extends Harness {
    private static final String PICTURE = "AUTO_BACKUP_PICTURE";
    private static final String VIDEO = "AUTO_BACKUP_VIDEO";

    /**
     * The device folder is the id with its colons removed, so DEV1 becomes AABBCC000011.
     */
    private File onNas(String path) {
        return new File(nasRoot, DEV1.replace(":", "") + "/" + path);
    }

    /**
     * Sends the folder list as a JSON array string holding one absolute phone path; the promise is
     * not awaited.
     */
    private void choose(String folderType, String phoneFolder) throws Exception {
        host.promise("BackupModule", "setBackupFolder", folderType, "[\"" + new File(phone, phoneFolder) + "\"]");
    }

    /**
     * Polls isBackup for up to 60 s until pictures and videos both report false; an exception from
     * the promise fails the test at once instead of being retried.
     */
    private void awaitIdle() {
        assertTrue(host.waitFor(() -> {
            try {
                return host.promise("BackupModule", "isBackup").await(1).toString().equals(
                        "{\"AUTO_BACKUP_PICTURE\":false,\"AUTO_BACKUP_VIDEO\":false}");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 60));
    }

    /**
     * Flags are kept per device and per user: saving ann hides tom's true, DEV2 under tom starts
     * false, and DEV1 under tom shows true again.
     */
    @Test
    public void settingsAreKeptPerDeviceAndUser() throws Exception {
        startNas();
        pairBoth();
        host.promise("BackupModule", "setAutoBackup", "AUTO_BACKUP_CONTACTS", true);
        assertEquals(true, host.promise("BackupModule", "getAutoBackup", "AUTO_BACKUP_CONTACTS").await(1));
        host.promise("ServerModule", "saveAccount", "ann", "pw", "tk");
        assertEquals(false, host.promise("BackupModule", "getAutoBackup", "AUTO_BACKUP_CONTACTS").await(1));
        host.promise("ServerModule", "selectDev", DEV2, "tom").await(5);
        assertEquals(false, host.promise("BackupModule", "getAutoBackup", "AUTO_BACKUP_CONTACTS").await(1));
        host.promise("ServerModule", "selectDev", DEV1, "tom").await(5);
        assertEquals(true, host.promise("BackupModule", "getAutoBackup", "AUTO_BACKUP_CONTACTS").await(1));
    }

    @Test
    public void newPicturesOfTheChosenFoldersAreUploaded() throws Exception {
        startNas();
        pairBoth();
        write("DCIM/Camera/a.jpg", 3000);
        write("DCIM/Camera/b.png", 4000);
        // Not a picture, so it is neither counted nor uploaded and the run starts at remainCount
        // 2.
        write("DCIM/Camera/notes.txt", 10);
        choose("PICTURE_FOLDER", "DCIM/Camera");
        host.promise("BackupModule", "setAutoBackup", PICTURE, true);
        awaitEvent("sendRemainCount {\"status\":0,\"uploadType\":\"AUTO_BACKUP_PICTURE\",\"remainCount\":\"0\"}");
        awaitIdle();
        // The last three events count down 2, 1, 0 as each picture finishes.
        assertEquals(Arrays.asList("sendRemainCount {\"status\":0,\"uploadType\":\"AUTO_BACKUP_PICTURE\",\"remainCount\":\"2\"}",
                "sendRemainCount {\"status\":0,\"uploadType\":\"AUTO_BACKUP_PICTURE\",\"remainCount\":\"1\"}",
                "sendRemainCount {\"status\":0,\"uploadType\":\"AUTO_BACKUP_PICTURE\",\"remainCount\":\"0\"}"),
                host.events.subList(host.events.size() - 3, host.events.size()));
        assertArrayEquals(Files.readAllBytes(new File(phone, "DCIM/Camera/b.png").toPath()),
                Files.readAllBytes(onNas("files/Backup/Picture/Camera/b.png").toPath()));
        assertFalse(onNas("files/Backup/Picture/Camera/notes.txt").exists());
        // A thumbnail is expected too, mirroring the file's path under thumbnails/.
        assertTrue(onNas("thumbnails/files/Backup/Picture/Camera/a.jpg").exists());

        host.events.clear();
        // Enabling again with nothing new reports status 2 instead of 0.
        host.promise("BackupModule", "setAutoBackup", PICTURE, true);
        assertEquals("sendRemainCount {\"status\":2,\"uploadType\":\"AUTO_BACKUP_PICTURE\",\"remainCount\":\"0\"}",
                awaitEvent("sendRemainCount"));
    }

    @Test
    public void noFolderOrAMissingFolderIsReported() throws Exception {
        // Before any run, no unfinished video is recorded.
        assertNull(MainApplication.getUncompletedVideo());
        startNas();
        pairBoth();
        // Video enabled without a chosen video folder reports status 3.
        host.promise("BackupModule", "setAutoBackup", VIDEO, true);
        assertEquals("sendRemainCount {\"status\":3,\"uploadType\":\"AUTO_BACKUP_VIDEO\",\"remainCount\":\"0\"}",
                awaitEvent("sendRemainCount"));
        awaitIdle();
        // A chosen folder that does not exist on the phone reports status 1.
        choose("PICTURE_FOLDER", "DCIM/Gone");
        host.promise("BackupModule", "setAutoBackup", PICTURE, true);
        assertEquals("sendRemainCount {\"status\":1,\"uploadType\":\"AUTO_BACKUP_PICTURE\",\"remainCount\":\"0\"}",
                awaitEvent("sendRemainCount {\"status\":1"));
    }

    @Test
    public void threeFailuresInARowEndTheRunUntilTheDeviceIsDetectedAgain() throws Exception {
        startNas();
        pairBoth();
        for (int i = 0; i < 4; i++) {
            write("DCIM/Camera/p" + i + ".png", 1000 + i);
        }
        choose("PICTURE_FOLDER", "DCIM/Camera");
        // With the empty FULL marker in the device folder, the run is expected to end with none of
        // the four pictures uploaded.
        Files.write(onNas("FULL").toPath(), new byte[0]);
        host.promise("BackupModule", "setAutoBackup", PICTURE, true);
        // isBackup is already false before a run begins, so awaitIdle alone could pass too early;
        // the second lets the run start.
        host.waitSeconds(1);
        awaitIdle();
        assertEquals(0, onNas("files/Backup/Picture/Camera").list().length);
        onNas("FULL").delete();
        // A new detection starts the run again, and with the marker gone all four pictures arrive
        // within 20 s.
        host.promise("ServerModule", "startDetect");
        assertTrue(host.waitFor(() -> onNas("files/Backup/Picture/Camera").list().length == 4, 20));
    }

    @Test
    public void videosGoInPartsAndAreJoined() throws Exception {
        startNas();
        pairBoth();
        // 2 MiB + 500 bytes; with the 1 MiB parts the resume test uses, that is three parts for
        // the NAS to join in order.
        write("DCIM/Video/clip.mp4", 2 * 1024 * 1024 + 500);
        choose("VIDEO_FOLDER", "DCIM/Video");
        host.promise("BackupModule", "setAutoBackup", VIDEO, true);
        awaitEvent("sendRemainCount {\"status\":0,\"uploadType\":\"AUTO_BACKUP_VIDEO\",\"remainCount\":\"0\"}");
        awaitIdle();
        // Videos go to Backup/Video/ plus the phone folder's own name.
        assertArrayEquals(Files.readAllBytes(new File(phone, "DCIM/Video/clip.mp4").toPath()),
                Files.readAllBytes(onNas("files/Backup/Video/Video/clip.mp4").toPath()));
    }

    @Test
    public void anUnfinishedVideoResumesFromThePartsOnTheDevice() throws Exception {
        startNas();
        pairBoth();
        // 3 MiB + 7 bytes is four 1 MiB parts, of which the device already holds the first.
        write("DCIM/Video/clip.mp4", 3 * 1024 * 1024 + 7);
        File clip = new File(phone, "DCIM/Video/clip.mp4");
        byte[] data = Files.readAllBytes(clip.toPath());
        // An interrupted upload is staged: upload id 4242 holds temp0.mp4 with the first 1 MiB,
        // and the app records the clip as unfinished.
        onNas("uploads/4242").mkdirs();
        Files.write(onNas("uploads/4242/temp0.mp4").toPath(), Arrays.copyOf(data, 1024 * 1024));
        MainApplication.setUncompletedVideo(new UploadFileBean(clip.getPath(), "clip.mp4", "", "Video", "4242"));
        choose("VIDEO_FOLDER", "DCIM/Video");
        host.promise("BackupModule", "setAutoBackup", VIDEO, true);
        awaitEvent("sendRemainCount {\"status\":0,\"uploadType\":\"AUTO_BACKUP_VIDEO\",\"remainCount\":\"0\"}");
        awaitIdle();
        assertArrayEquals(data, Files.readAllBytes(onNas("files/Backup/Video/Video/clip.mp4").toPath()));
        // After the join, the upload's part folder is gone.
        assertFalse(onNas("uploads/4242").exists());
    }

    /**
     * Returns once a video run has started with one file left, after clearing earlier events so
     * that an old event cannot match.
     */
    private void startVideoRun() throws Exception {
        host.events.clear();
        choose("VIDEO_FOLDER", "DCIM/Video");
        host.promise("BackupModule", "setAutoBackup", VIDEO, true);
        awaitEvent("sendRemainCount {\"status\":0,\"uploadType\":\"AUTO_BACKUP_VIDEO\",\"remainCount\":\"1\"}");
    }

    @Test
    public void turningVideoOffChangingFoldersOrSwitchingDeviceStopsTheRun() throws Exception {
        startNas();
        pairBoth();
        // 300 MiB keeps the run busy while each way of stopping it is tried.
        write("DCIM/Video/big.mp4", 300 * 1024 * 1024);
        startVideoRun();
        host.promise("BackupModule", "setAutoBackup", VIDEO, false);
        awaitIdle();
        startVideoRun();
        // Changing the video folder stops the run and also turns video auto-backup off, as the
        // next assert shows.
        choose("VIDEO_FOLDER", "Movies");
        awaitIdle();
        assertEquals(false, host.promise("BackupModule", "getAutoBackup", VIDEO).await(1));
        startVideoRun();
        host.promise("ServerModule", "selectDev", DEV2, "tom").await(5);
        awaitIdle();
        // None of the three runs finished the file.
        assertFalse(onNas("files/Backup/Video/Video/big.mp4").exists());
    }

    @Test
    public void contactsAreUploadedOnlyWhenChanged() throws Exception {
        startNas();
        pairBoth();
        // Results seen: 0 for new content, 2 when the same JSON is sent again, 1 once tom's token
        // is saved as "wrong".
        assertEquals(0, host.promise("BackupModule", "backupContactsJsonFile", "[{\"name\":\"Ann\"}]", 1).await(10));
        assertEquals(2, host.promise("BackupModule", "backupContactsJsonFile", "[{\"name\":\"Ann\"}]", 1).await(10));
        assertEquals(0, host.promise("BackupModule", "backupContactsJsonFile", "[{\"name\":\"Bob\"}]", 1).await(10));
        host.promise("ServerModule", "saveAccount", "tom", "secret", "wrong");
        assertEquals(1, host.promise("BackupModule", "backupContactsJsonFile", "[{\"name\":\"Cy\"}]", 1).await(10));
        // Only the Ann and Bob uploads left files under contacts/tom.
        assertEquals(2, new File(nasRoot, DEV1.replace(":", "") + "/contacts/tom").list().length);
    }

    @Test
    public void aFragmentLandsAtItsTargetWithItsFlow() throws Exception {
        startNas();
        pairBoth();
        write("Download/movie.mkv", 3 * 1024 * 1024);
        File movie = new File(phone, "Download/movie.mkv");
        // Sends the fragment at offset 1048576 to the given URL; the NAS must hold exactly bytes 1
        // MiB to 2 MiB of the file.
        assertEquals("{\"status\":\"0\"}", host.promise("BackupModule", "uploadFragment", movie.getPath(), "1048576",
                "http://127.0.0.1:" + PORT1 + "/uploads/part1", 1).await(20).toString());
        assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(movie.toPath()), 1024 * 1024, 2 * 1024 * 1024),
                Files.readAllBytes(onNas("uploads/part1").toPath()));
        String flow = host.promise("BackupModule", "getUploadFlow").await(1).toString();
        // currentFlow equals the fragment's end offset, 1048576 + 1048576; the speed pattern
        // allows a backslash before the slash, since JSON output may escape it.
        assertTrue(flow, flow.matches("\\{\"currentFlow\":\"2097152\",\"speed\":\"[0-9.]+[KMG]?B\\\\?/s\"\\}"));
    }
}
