/*
 * Tests the media side through JsHost: image and video folders, the CustomListView grid, the paged
 * folder detail, media scanning, the local file list, URI lookup and opening files. Each test
 * first runs placeMedia, which fills the phone with 25 camera images of known ages and some decoy
 * files. Grid tests send command and tap lines to the host, then read the RecyclerView's adapter,
 * its item views and the events that were sent.
 */
package com.dalleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Media folders, the CustomListView grid and local files. */
public class MediaTest extends Harness {
    private File camera;

    @Before
    public void placeMedia() throws Exception {
        // a00 is the oldest and a24 the newest, one second apart, which the newest-first orders
        // below depend on; sizes 100 + i also seed different contents.
        camera = new File(phone, "DCIM/Camera");
        for (int i = 0; i < 25; i++) {
            write(String.format("DCIM/Camera/a%02d.jpg", i), 100 + i);
            new File(camera, String.format("a%02d.jpg", i)).setLastModified(1_600_000_000_000L + i * 1000L);
        }
        // A sibling folder with a similar name and a nested subfolder, so a count of 25 proves
        // that only Camera's own direct files are counted.
        write("DCIM/Camera2/sibling.jpg", 50);
        write("DCIM/Camera/sub/deeper.jpg", 60);
        write("Pictures/Shots/s.png", 70);
        write("Movies/m.mp4", 80);
        // A dot file, which the file list has to hide.
        write(".hidden", 1);
        write("notes.txt", 5);
    }

    /**
     * Reads a TextView inside the grid item at that position; the view holder exists only for
     * items the RecyclerView has laid out.
     */
    private TextView text(int position, int id) {
        return (TextView) ((RecyclerView) host.grid).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void foldersShowAsAGridAndATapSendsThePath() throws Exception {
        host.line("CustomListView.showFolder [\"image\"]");
        // Gives the grid time to fill before its items are read.
        host.waitSeconds(0.3);
        // The four folders that hold images are Camera, Camera2, Camera/sub and Shots; Camera sits
        // at position 3 and reports its 25 own images.
        assertEquals(4, ((RecyclerView) host.grid).getAdapter().getItemCount());
        assertEquals("Camera", text(3, R.id.folder_name).getText().toString());
        assertEquals("25", text(3, R.id.folder_size).getText().toString());
        // The tap makes clickFolder with the folder's absolute path the latest event.
        host.line("tap 3");
        assertEquals("clickFolder " + camera.getPath(), host.events.get(host.events.size() - 1));
    }

    @Test
    public void folderDetailShowsItsOwnFilesAndSelects() throws Exception {
        host.line("CustomListView.showFolderDetail [\"" + camera + "\", \"image\"]");
        assertEquals(25, ((RecyclerView) host.grid).getAdapter().getItemCount());
        // Taps toggle selection: 0 on, 1 on, 0 off, and each change reports the running count.
        host.line("tap 0");
        host.line("tap 1");
        host.line("tap 0");
        assertEquals("[selectCount 1, selectCount 2, selectCount 1]", host.events.toString());
        // selectAll gives selectCount 25, then confirm sends selectData, a JSON array of every
        // file, newest first and each marked selected.
        host.line("CustomListView.selectAll [true]");
        host.line("CustomListView.confirm");
        JSONArray selected = new JSONArray(host.events.get(host.events.size() - 1).substring("selectData ".length()));
        assertEquals(25, selected.length());
        assertEquals(new File(camera, "a24.jpg").getPath(), selected.getJSONObject(0).getString("filePath"));
        assertTrue(selected.getJSONObject(24).getBoolean("selected"));
        assertEquals("selectCount 25", host.events.get(host.events.size() - 2));
    }

    @Test
    public void backupFoldersListTheMediaFoldersWithTheirFiles() throws Exception {
        // Only Movies holds a video; among the picture folders Camera is fourth and lists its 25
        // files.
        JSONArray folders = new JSONArray((String) host.promise("BackupModule", "getBackupFolder", "VIDEO_FOLDER").await(1));
        assertEquals(1, folders.length());
        assertEquals("Movies", folders.getJSONObject(0).getString("folderName"));
        folders = new JSONArray((String) host.promise("BackupModule", "getBackupFolder", "PICTURE_FOLDER").await(1));
        assertEquals(4, folders.length());
        JSONObject cameraFolder = folders.getJSONObject(3);
        assertEquals(camera.getPath(), cameraFolder.getString("folderPath"));
        assertEquals(25, cameraFolder.getJSONArray("files").length());
    }

    @Test
    public void folderDetailPagesHoldTwentyOwnFilesNewestFirst() throws Exception {
        // Pages hold 20: the 25 files give 2 pages, page 1 starts with the newest a24.jpg and page
        // 2 holds 5 ending with the oldest a00.jpg.
        JSONObject page1 = (JSONObject) new JSONObject(host.promise("BackupModule", "getFileFolderDetail", camera.getPath(), 1, "image").await(1).toString());
        assertEquals(2, page1.getInt("pages"));
        assertEquals(20, page1.getJSONArray("info").length());
        assertEquals("a24.jpg", page1.getJSONArray("info").getJSONObject(0).getString("fileName"));
        JSONObject page2 = new JSONObject(host.promise("BackupModule", "getFileFolderDetail", camera.getPath(), 2, "image").await(1).toString());
        assertEquals(5, page2.getJSONArray("info").length());
        assertEquals("a00.jpg", page2.getJSONArray("info").getJSONObject(4).getString("fileName"));
    }

    @Test
    public void refreshScansOnlyImagesAndVideos() throws Exception {
        // Of the two paths, only the jpg reaches the media scanner.
        host.promise("BackupModule", "refreshFile", new File(camera, "a01.jpg").getPath());
        host.promise("BackupModule", "refreshFile", new File(phone, "notes.txt").getPath());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(camera, "a01.jpg").getPath()));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(new File(phone, "notes.txt").getPath()));
    }

    @Test
    public void fileListShowsVisibleFilesFoldersFirstWithTypes() throws Exception {
        // The pattern needs one or more folders followed by notes.txt alone at the end, so folders
        // come first and .hidden is left out.
        JSONArray files = new JSONArray((String) host.promise("FileManageModule", "getFileJson", "/").await(1));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < files.length(); i++) {
            names.append(files.getJSONObject(i).getString("fileName")).append(files.getJSONObject(i).getBoolean("isDirectory") ? "/ " : " ");
        }
        assertTrue(names.toString(), names.toString().matches("(\\S+/ )+notes.txt "));
        assertFalse(names.toString().contains(".hidden"));
        assertEquals("text/plain", files.getJSONObject(files.length() - 1).getString("type"));
    }

    @Test
    public void mediaUriGivesTheFileUri() throws Exception {
        assertEquals("file://" + new File(camera, "a00.jpg").getPath(),
                host.promise("FileManageModule", "obtainUri", "content://media/external/images/media/1").await(1));
    }

    @Test
    public void filesOpenInAChooserOfOtherAppsOrToastNoApp() throws Exception {
        // openFile takes a name and a folder path ending in "/", and starts a chooser wrapping a
        // view intent aimed at the host's gallery, with a FileProvider URI built from the path
        // below the phone root.
        host.promise("FileManageModule", "openFile", "a03.jpg", camera.getPath() + "/");
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
        android.content.Intent view = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(com.dalleza.example.JsHost.GALLERY, view.getComponent().getPackageName());
        assertEquals("content://com.dalleza.fileprovider/external/DCIM/Camera/a03.jpg", view.getData().toString());
        // No app handles the text file, so a no_app toast is shown instead.
        host.promise("FileManageModule", "openFile", "notes.txt", phone.getPath() + "/");
        assertEquals(host.app.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
    }

}
