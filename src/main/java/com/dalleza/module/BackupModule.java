/*
 * Backs up the device's pictures and videos to a WebDAV server through Sardine, uploads a contacts
 * file over HTTP, lists local media folders for the React Native side, and uploads byte ranges of
 * a file with speed reporting. Four triggers start a picture or video run on its own thread: the
 * repeating timer, the foreground broadcast, the server detect broadcast and setAutoBackup. Each
 * checks Wi‑Fi, login, the stored auto-backup setting and the type's busy flag in globalVariable.
 * backupFile makes the remote Backup folders, lists each chosen folder's remote copy and queues
 * local files whose names are missing there. uploadPicture then puts whole files, while
 * uploadVideo puts 1 MiB parts and asks the server to join them. Progress reaches JavaScript as
 * "sendRemainCount" events, and the busy flags, clients, counts and queues are shared by every
 * thread here.
 */
package com.dalleza.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;

import com.dalleza.MainApplication;
import com.dalleza.TimerTool;
import com.dalleza.bean.ContactsResqultBean;
import com.dalleza.bean.FileBean;
import com.dalleza.bean.FolderBean;
import com.dalleza.bean.UdpBean;
import com.dalleza.bean.UploadFileBean;
import com.dalleza.http.HttpUrl;
import com.dalleza.http.OnResponseListener;
import com.dalleza.http.ReHttp;
import com.dalleza.utils.FileUtil;
import com.dalleza.utils.LogUtil;
import com.dalleza.utils.NetUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;
import de.aflx.sardine.impl.io.ProcessInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BackupModule extends ReactContextBaseJavaModule {
    private static final String TAG = "BackupModule";
    /**
     * Prefix of each video part stored on the server; the part index and the extension from
     * FileUtil.getExtension follow it, and spliceFile sends the same prefix as part_prename.
     */
    private static final String TEMP_FILE_NAME = "temp";
    /**
     * 1024 * 1024 = 1,048,576 bytes: the size of each video part, and the unit that
     * uploadFragment's chunkCount is multiplied by.
     */
    private static final int CHUNK_SIZE = 1024 * 1024;
    /**
     * Status codes reported to JavaScript through events and promises, together with SUCCESS (0).
     * ALREADY means nothing new was found to upload, or the contacts file matches the server's
     * checksum. NOT_SELECT means no folders are stored for the type.
     */
    private static final int FAILED = 1;
    private static final int ALREADY = 2;
    private static final int NOT_SELECT = 3;
    /**
     * Remote folder names under the server's files/ path: Backup holds one Picture and one Video
     * subfolder.
     */
    private static final String BACKUPFOLDER = "Backup";
    private static final String PICTURE = "Picture";
    private static final String VIDEO = "Video";
    /**
     * These strings are used in three ways: as setting keys in MainApplication, as busy-flag keys
     * in globalVariable, and as the constants exported to JavaScript.
     */
    private static final String AUTO_BACKUP_PICTURE = "AUTO_BACKUP_PICTURE";
    private static final String AUTO_BACKUP_VIDEO = "AUTO_BACKUP_VIDEO";
    private static final String AUTO_BACKUP_CONTACTS = "AUTO_BACKUP_CONTACTS";
    private static final String PICTURE_FOLDER = "PICTURE_FOLDER";
    private static final String VIDEO_FOLDER = "VIDEO_FOLDER";
    /**
     * Compared with the integer "status" field of every server reply, and sent as the success
     * status of events.
     */
    private static final int SUCCESS = 0;
    private Gson gson = new Gson();
    /**
     * Per-type upload queues. compareFile fills them, the upload loops consume them, and
     * sendRemainCount derives the remaining count from their size.
     */
    private List<UploadFileBean> picturesUploadFiles = new ArrayList<>();
    private List<UploadFileBean> videoUploadFiles = new ArrayList<>();
    /**
     * WebDAV clients, one per type. backupFile replaces them at the start of each run. Other
     * threads call abort on them to stop the upload in progress.
     */
    private Sardine pictureSardine;
    private Sardine videoSardine;
    /**
     * The thumbnail and splice HTTP calls in flight, kept so the SWITCH_NOTICE broadcast can
     * cancel them; each is set back to null after its response is logged.
     */
    private Call backupPicCall;
    private Call backupVideoCall;

    /**
     * Busy flags keyed by type, each holding a Boolean. Every read unboxes the value with a cast,
     * so buildGlobalVariable must put all three keys before any trigger can fire.
     */
    private Map<String, Object> globalVariable = new HashMap<>();

    /**
     * Set when a run stops for lost Wi‑Fi, an empty server URL or repeated upload errors. A later
     * DETECT_NOTICE broadcast restarts that type only while its flag is set, and clears the flag
     * first.
     */
    private boolean backupPicturesFailed = false;
    private boolean backupVideoFailed = false;

    /**
     * Number of files uploaded in the current run of each type; backupFile resets it to 0.
     */
    private int pictureUploadCount = 0;
    private int videoUploadCount = 0;
    /**
     * Device id captured when a run starts. The upload loops stop as soon as the stored current
     * device reports a different id.
     */
    private String currentBackupDev="";

    /**
     * State of uploadFragment. alreadyUploadSize is the absolute byte offset reached in the file,
     * lastUploadSize is that offset at the previous speed sample, and uploadSize is the byte count
     * of the current call. uploadSpeed is the text getUploadFlow returns.
     */
    private long alreadyUploadSize = 0;
    private long lastUploadSize = 0;
    private TimerTool uploadSpeedTimer = new TimerTool();
    private long uploadSize = 0;
    private long startTime = 0;
    private long endTime = 0;
    private String uploadSpeed = "0KB/s";
    /**
     * WebDAV client for uploadFragment, replaced on every call.
     */
    private Sardine sardine;
    /**
     * Repeating auto-backup timer, created in the constructor and exited in
     * onCatalystInstanceDestroy.
     */
    private TimerTool timerTool;



    /**
     * Registers the foreground and server-notice receivers, asks the media scanner to refresh the
     * chosen folders, clears the busy flags, and then schedules the periodic backup check.
     */
    public BackupModule(ReactApplicationContext reactContext) {
        super(reactContext);
        IntentFilter backStageFilter = new IntentFilter();
        backStageFilter.addAction(MainApplication.BACKSTAGE_BROADCAST);
        registerAppReceiver(backstageReceiver, backStageFilter);
        IntentFilter udpFilter = new IntentFilter();
        udpFilter.addAction(ServerModule.SERVER_MODULE_BROADCAST);
        registerAppReceiver(serverModuleReceiver, udpFilter);
        updateFolder();
        // Must run before anything reads globalVariable; the timer listener and both receivers
        // unbox its values.
        buildGlobalVariable();
        timerTool = new TimerTool();
        // The arguments are 30,000 ms and 3 * 60 * 60 * 1000 = 10,800,000 ms (three hours); the
        // listener is attached right after this call.
        timerTool.startTimer(30 * 1000, 3 * 60 * 60 * 1000);
        timerTool.setOnScheduleListener(new TimerTool.OnScheduleListener() {
            @Override
            public void onSchedule() {
                // Auto backup runs only on Wi‑Fi with a logged-in user; otherwise this tick does
                // nothing.
                if (!NetUtil.getInstance(getReactApplicationContext()).isWifi() || !MainApplication.isIsLogin()) {
                    return;
                }
                // Each type gets its own thread, so pictures and videos can upload at the same
                // time. This flag read is only a quick pre-check, because backupFile repeats it
                // under a lock.
                if (MainApplication.getAutoBackup(AUTO_BACKUP_PICTURE)&&!(Boolean) globalVariable.get(AUTO_BACKUP_PICTURE)){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            backupFile(AUTO_BACKUP_PICTURE);
                        }
                    }).start();
                }
                if (MainApplication.getAutoBackup(AUTO_BACKUP_VIDEO)&&!(Boolean) globalVariable.get(AUTO_BACKUP_VIDEO)){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            backupFile(AUTO_BACKUP_VIDEO);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * The overload that takes a flag exists from API 33 (TIRAMISU). RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps away from these receivers; older versions use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getReactApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getReactApplicationContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * Reacts to the app's foreground/background broadcast. When the IS_BACK extra is false, or
     * absent, it refreshes the media folders and schedules one auto-backup check 30 seconds later.
     */
    private BroadcastReceiver backstageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "onReceive: BackupModule");
            boolean isBack = intent.getBooleanExtra(MainApplication.IS_BACK, false);
            if (!isBack) {
                updateFolder();
                // A separate one-shot TimerTool, distinct from the timerTool field; each
                // foreground broadcast creates its own.
                TimerTool timerTool = new TimerTool();
                timerTool.putDelay(30 * 1000, new TimerTask() {
                    @Override
                    public void run() {
                        // The same Wi‑Fi, login, setting and busy-flag checks as the repeating
                        // timer, run when the delay ends.
                        if (!NetUtil.getInstance(getReactApplicationContext()).isWifi() || !MainApplication.isIsLogin()) {
                            return;
                        }
                        if (MainApplication.getAutoBackup(AUTO_BACKUP_PICTURE)&&!(Boolean) globalVariable.get(AUTO_BACKUP_PICTURE)) {

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    backupFile(AUTO_BACKUP_PICTURE);
                                }
                            }).start();
                        }
                        if (MainApplication.getAutoBackup(AUTO_BACKUP_VIDEO)&&!(Boolean) globalVariable.get(AUTO_BACKUP_VIDEO)) {

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    backupFile(AUTO_BACKUP_VIDEO);
                                }
                            }).start();
                        }
                    }
                });

            }
        }
    };
    /**
     * Handles the server module's notices. DETECT_NOTICE retries only the types whose last run set
     * a failed flag. SWITCH_NOTICE cancels the HTTP call and WebDAV transfer in progress for both
     * types.
     */
    private BroadcastReceiver serverModuleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // NOTICE_TYPE selects the branch; any other value, or a missing one, is ignored.
            String type = extras.getString(ServerModule.NOTICE_TYPE);
            if (type!=null&&type.equals(ServerModule.DETECT_NOTICE)){
                if (!NetUtil.getInstance(getReactApplicationContext()).isWifi() || !MainApplication.isIsLogin()) {
                    return;
                }
                if (backupPicturesFailed&&MainApplication.getAutoBackup(AUTO_BACKUP_PICTURE)&&!(Boolean) globalVariable.get(AUTO_BACKUP_PICTURE)){
                    // The flag is cleared before the thread starts, so another DETECT_NOTICE
                    // arriving before this run fails again does not retry twice.
                    backupPicturesFailed = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            backupFile(AUTO_BACKUP_PICTURE);
                        }
                    }).start();
                }
                if (backupVideoFailed&&MainApplication.getAutoBackup(AUTO_BACKUP_VIDEO)&&!(Boolean) globalVariable.get(AUTO_BACKUP_VIDEO)){
                    backupVideoFailed = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            backupFile(AUTO_BACKUP_VIDEO);
                        }
                    }).start();
                }

            }else if (type!=null&&type.equals(ServerModule.SWITCH_NOTICE)){
                // Cancel and abort reach only the calls in progress. The upload loops stop for
                // good when the stored device id no longer matches currentBackupDev on their next
                // check.
                if (backupPicCall!=null){
                    backupPicCall.cancel();
                }
                if (backupVideoCall!=null){
                    backupVideoCall.cancel();
                }
                if (pictureSardine!=null){
                    pictureSardine.abort();
                }
                if (videoSardine!=null){
                    videoSardine.abort();
                }
            }
        }
    };

    /**
     * The module name under which React Native exposes these methods to JavaScript.
     */
    @Override
    public String getName() {
        return "BackupModule";
    }

    /**
     * The bridge is torn down (a reload): this instance stops listening and its backup timer stops,
     * as a new one takes over.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        getReactApplicationContext().unregisterReceiver(backstageReceiver);
        getReactApplicationContext().unregisterReceiver(serverModuleReceiver);
        timerTool.exit();
    }

    /**
     * Each key is exported under its own name, so JavaScript passes back exactly the strings used
     * as setting and flag keys.
     */
    @Override
    public Map<String, Object> getConstants() {
        HashMap<String, Object> constants = new HashMap<>();
        constants.put(AUTO_BACKUP_PICTURE, AUTO_BACKUP_PICTURE);
        constants.put(AUTO_BACKUP_VIDEO, AUTO_BACKUP_VIDEO);
        constants.put(AUTO_BACKUP_CONTACTS, AUTO_BACKUP_CONTACTS);
        constants.put(PICTURE_FOLDER, PICTURE_FOLDER);
        constants.put(VIDEO_FOLDER, VIDEO_FOLDER);
        return constants;
    }

    /**
     * Stores the setting first. Turning a type off aborts that type's client, and the upload loop,
     * on its next check, sees the setting off and clears the busy flag. Turning it on starts a run
     * on a new thread only on Wi‑Fi. If a run is already busy, it re-sends the current remaining
     * count so the UI can show it.
     */
    @ReactMethod
    public void setAutoBackup(final String autoBackupType, final Boolean isAutoBackup) {
        LogUtil.d(TAG, "autoBackupType:" + autoBackupType + "---isAutoBackup:" + isAutoBackup);
        MainApplication.setAutoBackup(autoBackupType, isAutoBackup);
        if (!isAutoBackup) {
            if (autoBackupType.equals(AUTO_BACKUP_PICTURE)) {
                if (pictureSardine != null) {
                    pictureSardine.abort();
                }
            } else if (autoBackupType.equals(AUTO_BACKUP_VIDEO)) {
                if (videoSardine != null) {
                    videoSardine.abort();
                }
            }
        } else {
            if (!NetUtil.getInstance(getReactApplicationContext()).isWifi()) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (autoBackupType.equals(AUTO_BACKUP_PICTURE)) {
                        if (!(Boolean) globalVariable.get(AUTO_BACKUP_PICTURE)) {
                            backupFile(AUTO_BACKUP_PICTURE);
                        }else {
                            // The remaining count is the queue size minus pictureUploadCount; for
                            // example, 10 queued and 4 done gives "6".
                            sendRemainCount(SUCCESS, pictureUploadCount,autoBackupType);
                        }
                    }
                    if (autoBackupType.equals(AUTO_BACKUP_VIDEO)) {
                        if (!(Boolean) globalVariable.get(AUTO_BACKUP_VIDEO)) {
                            backupFile(AUTO_BACKUP_VIDEO);
                        }else {
                            sendRemainCount(SUCCESS, videoUploadCount,autoBackupType);
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * Resolves the stored auto-backup setting for the given key, not whether a run is busy.
     */
    @ReactMethod
    public void getAutoBackup(String autoBackupType, Promise promise) {
        promise.resolve(MainApplication.getAutoBackup(autoBackupType));
    }

    /**
     * Resolves a JSON array of the device's media folders, each holding its files, grouped by
     * getAllFolder.
     */
    @ReactMethod
    public void getBackupFolder(String folderType, Promise promise) {
        List<FolderBean> data = getAllFolder(folderType);
        promise.resolve(gson.toJson(data));
    }

    /**
     * The stored value is compared as a plain string. If a busy type's folder choice changes, auto
     * backup is switched off for that type and its transfer is aborted, so the running upload
     * stops; JavaScript has to turn it on again.
     */
    @ReactMethod
    public void setBackupFolder(String folderType, String backupFolder) {
        if ((Boolean) globalVariable.get(AUTO_BACKUP_PICTURE)&&folderType.equals(PICTURE_FOLDER)&&!MainApplication.getBackupFolder(PICTURE_FOLDER).equals(backupFolder)){
            MainApplication.setAutoBackup(AUTO_BACKUP_PICTURE,false);
            if (pictureSardine!=null){
                pictureSardine.abort();
            }
        }
        if ((Boolean) globalVariable.get(AUTO_BACKUP_VIDEO)&&folderType.equals(VIDEO_FOLDER)&&!MainApplication.getBackupFolder(VIDEO_FOLDER).equals(backupFolder)){
            MainApplication.setAutoBackup(AUTO_BACKUP_VIDEO,false);
            if (videoSardine!=null){
                videoSardine.abort();
            }
        }
        // Stored as given. updateFolder and backupFile later parse the value as a JSON list of
        // folder paths.
        MainApplication.setBackupFolder(folderType, backupFolder);
        LogUtil.i(TAG, "BackupFolder: " + backupFolder + "   fileType:" + folderType);
    }

    @ReactMethod
    public void backupContactsJsonFile(String contactsJsonStr, int jsonArrayLength, Promise promise) {
        // While a contacts backup is being built or uploaded, this call resolves FAILED.
        boolean backup = (boolean) globalVariable.get(AUTO_BACKUP_CONTACTS);
        if (!backup) {
            // jsonArrayLength travels as a string and is sent to the server as the "number"
            // parameter of the upload.
            buildContactsJsonFile(contactsJsonStr, String.valueOf(jsonArrayLength), promise);//上传json文件
        } else {
            promise.resolve(FAILED);
        }
    }

    /**
     * Reports the busy flags, which say whether a run is active, not the auto-backup settings.
     */
    @ReactMethod
    public void isBackup(Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean(AUTO_BACKUP_PICTURE, (Boolean) globalVariable.get(AUTO_BACKUP_PICTURE));
        writableMap.putBoolean(AUTO_BACKUP_VIDEO, (Boolean) globalVariable.get(AUTO_BACKUP_VIDEO));
        promise.resolve(writableMap);
    }

    /**
     * Resolves a page of up to 20 direct children of the folder, newest first, with "status" "0",
     * the page count and the entries. Any exception, including a null cursor, resolves "status"
     * "1" with 0 pages. Pages start at 1: with 45 files, pages = (45 + 19) / 20 = 3, and page 3
     * covers indices 40 to 59, so it holds 5 entries.
     */
    @ReactMethod
    public void getFileFolderDetail(String path, int page, String type, Promise promise) {
        try {

            List<FileBean> mediaFiles = new ArrayList<>();
            Cursor mCursor = null;
            // Any type other than "image" queries videos.
            if ("image".equals(type)) {
                // The LIKE prefix match also returns files in subfolders and in sibling folders
                // that share the prefix. The parent check on each row keeps only direct children.
                String[] condition = {path + "%"};
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                mCursor = getReactApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + " like ?", condition, null);
            } else {
                String[] condition = {path + "%"};
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.DISPLAY_NAME};
                mCursor = getReactApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.VideoColumns.DATA + " like ?", condition, null);
            }


            while (mCursor.moveToNext()) {
                String displayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                String filePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                // Only the folder's own files count, for the pages and their indices alike.
                if (!path.equalsIgnoreCase(new File(filePath).getParent())) {
                    continue;
                }
                FileBean fb = new FileBean(displayName, filePath, "", false, "", 0);
                mediaFiles.add(fb);
            }
            // Sorting reads lastModified from the file system for each comparison, not a
            // MediaStore column; files with equal times keep their query order.
            Collections.sort(mediaFiles, new Comparator<FileBean>() {
                @Override
                public int compare(FileBean o1, FileBean o2) {
                    File file1 = new File(o1.getFilePath());
                    File file2 = new File(o2.getFilePath());
                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else if (file1.lastModified() < file2.lastModified()) {
                        return 1;
                    } else return 0;

                }
            });
            int size = 20;
            int startIndex = size * (page - 1);
            int endIndex = startIndex + size;
            WritableArray fileArray = Arguments.createArray();
            // Walks the whole sorted list and keeps only the indices in the page window. A page of
            // 0 or below gives a window that ends at 0 or lower, so it returns no entries.
            for (int i = 0; i < mediaFiles.size(); i++) {
                if (i >= startIndex && i < endIndex) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("fileName", mediaFiles.get(i).getFileName());
                    writableMap.putString("filePath", mediaFiles.get(i).getFilePath());
                    writableMap.putString("isDirectory", "false");
                    fileArray.pushMap(writableMap);
                }

            }

            WritableMap pageMap = Arguments.createMap();
            pageMap.putString("status", "0");
            // Ceiling division, so a partial last page still counts; 0 files gives 0 pages.
            int pages = (mediaFiles.size() + size - 1) / size;
            pageMap.putInt("pages", pages);
            pageMap.putArray("info", fileArray);
            promise.resolve(pageMap);
            mCursor.close();
        } catch (Exception e) {
            WritableMap pageMap = Arguments.createMap();
            pageMap.putString("status", "1");
            pageMap.putInt("pages", 0);
            pageMap.putArray("info", null);
            promise.resolve(pageMap);
            e.printStackTrace();
        }

    }

    /**
     * Asks the media scanner to index one file, but only when its extension, lowercased, maps to a
     * MIME type containing "image" or "video". For example, "a.JPG" becomes "jpg", which maps to
     * image/jpeg. Files with no extension or another type are ignored, and errors are only logged.
     */
    @ReactMethod
    public void refreshFile(String filePath) {
        try {
            File file = new File(filePath);
            String fileExtension = FileUtil.getExtensionWithoutPoint(file.getName());
            if (fileExtension.equals("")) {
                return;
            }
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            if (mimeType == null || (!mimeType.contains("image") && !mimeType.contains("video"))) {
                return;
            }
            MediaScannerConnection.scanFile(getReactApplicationContext(), new String[]{filePath}, new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    LogUtil.d(TAG, "onScanCompleted:" + s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * currentFlow is uploadFragment's absolute byte offset as a string, and speed is the last text
     * computed there; both fields are read while another thread may be updating them.
     */
    @ReactMethod
    public void getUploadFlow(Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("currentFlow", String.valueOf(alreadyUploadSize));
        writableMap.putString("speed", uploadSpeed);
        promise.resolve(writableMap);
    }

    /**
     * Queries every image or every video, newest modified first, and groups the rows by parent
     * directory. Each folder's file list therefore keeps that newest-first order, and folders
     * appear in the order their newest file was met.
     */
    private List<FolderBean> getAllFolder(String folderType) {
        List<FolderBean> folderList = new ArrayList<>();
        Cursor cursor = null;
        if (PICTURE_FOLDER.equals(folderType)) {
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DISPLAY_NAME};
            cursor = getReactApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + "  desc");
        } else {
            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME};
            cursor = getReactApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc");
        }


        int indexName;
        int indexPath;
        while (cursor.moveToNext()) {
            if (PICTURE_FOLDER.equals(folderType)) {
                indexName = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            } else {
                indexName = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            }

            String name = cursor.getString(indexName);
            if (PICTURE_FOLDER.equals(folderType)) {
                indexPath = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            } else {
                indexPath = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            }

            String path = cursor.getString(indexPath);
            File file = new File(path);
            FileBean fb = new FileBean(name, path, "", false, "", 0);
            // Folder identity is the parent directory. The contains test relies on
            // FolderBean.equals, and the else branch then matches existing entries by path,
            // ignoring case.
            FolderBean fd = new FolderBean(file.getParentFile().getName(), file.getParentFile().getAbsolutePath());
            if (!folderList.contains(fd)) {
                List<FileBean> files = new ArrayList<>();
                files.add(fb);
                fd.setFiles(files);
                folderList.add(fd);
            } else {
                Iterator<FolderBean> iterator = folderList.iterator();
                while (iterator.hasNext()) {
                    FolderBean folder = iterator.next();
                    if (folder.getFolderPath().equalsIgnoreCase(fd.getFolderPath())) {
                        folder.getFiles().add(fb);
                    }
                }
            }


        }
        cursor.close();
        return folderList;
    }

    /**
     * For every chosen folder of each type whose auto backup is on, sends a media-scanner
     * broadcast with the folder's file URI, so new files can reach MediaStore before getAllFolder
     * or compareFile run.
     */
    private void updateFolder() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri;
        if (MainApplication.getAutoBackup(AUTO_BACKUP_PICTURE)) {
            String pictureBackupFoldersStr = MainApplication.getBackupFolder(PICTURE_FOLDER);
            // Gson returns null for a missing stored value, so a type with no folders chosen sends
            // nothing.
            List<String> pictureFs = gson.fromJson(pictureBackupFoldersStr, new TypeToken<List<String>>() {
            }.getType());
            if (pictureFs != null) {
                for (String pictureF : pictureFs) {
                    uri = Uri.fromFile(new File(pictureF));
                    // One Intent object is reused; its data is replaced before each broadcast.
                    intent.setData(uri);
                    getReactApplicationContext().sendBroadcast(intent);
                }
            }

        }
        if (MainApplication.getAutoBackup(AUTO_BACKUP_VIDEO)) {
            String videoBackupFoldersStr = MainApplication.getBackupFolder(VIDEO_FOLDER);
            List<String> videoFs = gson.fromJson(videoBackupFoldersStr, new TypeToken<List<String>>() {
            }.getType());
            if (videoFs != null) {
                for (String videoF : videoFs) {
                    uri = Uri.fromFile(new File(videoF));
                    intent.setData(uri);
                    getReactApplicationContext().sendBroadcast(intent);
                }
            }

        }
    }

    /**
     * Builds a vCard file from every contact and hands it to the checksum check and upload. It
     * returns without resolving the promise when no server URL is set.
     */
    private void backupContact(Promise promise) {
        if (MainApplication.getCurrentServiceUrl().equals("")) {
            return;
        }
        globalVariable.put(AUTO_BACKUP_CONTACTS, true);//生成vcard期间,标识
        List<String> vCard = new ArrayList<>();
        try {
            Cursor cursor = getReactApplicationContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Walks the rows by count: the cursor is moved to the first row before the loop
                // and advanced once per contact.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String vcardString = getContactFromCursor(cursor);
                    vCard.add(vcardString);
                    cursor.moveToNext();
                }


            }
            // The same millisecond value names the file, using the "yyyy-MM-dd_HH-mm-ss" pattern
            // plus ".vcf", and is sent as createTime.
            String timeStr = String.valueOf(System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.valueOf(timeStr));
            String vcfName = DateFormat.format("yyyy-MM-dd_HH-mm-ss", calendar.getTime()).toString() + ".vcf";
            LogUtil.i(TAG, "Storing: " + vcfName);
            LogUtil.i(TAG, "vCard.size: " + vCard.size());
            File file = new File(getReactApplicationContext().getCacheDir(), vcfName);
            FileWriter fileWriter = null;
            try {
                //将转换好的vcard代码写入内保存，
                fileWriter = new FileWriter(file);
                for (String contact : vCard) {
                    fileWriter.write(contact);
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "Error ", e);
                globalVariable.put(AUTO_BACKUP_CONTACTS, false);
                promise.resolve(FAILED);
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        LogUtil.e(TAG, "Error ", e);
                        globalVariable.put(AUTO_BACKUP_CONTACTS, false);
                        promise.resolve(FAILED);
                    }
                }
            }
            // Reached even after a write error has already resolved FAILED, so the checksum step
            // can run on a partial file.
            getContactsMd5(file, timeStr, String.valueOf(vCard.size()), promise);
        } catch (Exception e) {
            globalVariable.put(AUTO_BACKUP_CONTACTS, false);
            promise.resolve(FAILED);
            LogUtil.e(TAG, e.getMessage());
        }

        globalVariable.put(AUTO_BACKUP_CONTACTS, false);
    }

    /**
     * Turns one contact row into vCard text. It reads the row's lookup key, opens that contact's
     * CONTENT_VCARD_URI stream, and reads it 1024 chars at a time. An IOException leaves the
     * result as an empty string.
     */
    private String getContactFromCursor(Cursor cursor) {
        String vcfString = "";
        String id = cursor.getString(cursor.getColumnIndex("lookup"));
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, id);
        try {
            InputStream inputStream = getReactApplicationContext().getContentResolver().openInputStream(uri);
            char[] buf = new char[1024];
            StringBuilder sb = new StringBuilder();
            if (inputStream != null) {
                InputStreamReader isr = new InputStreamReader(inputStream);
                //end_of_file标识符为-1.
                for (int len = 0; (len = isr.read(buf, 0, buf.length)) > 0; ) {
                    sb.append(buf, 0, len);
                }
            }
            vcfString = sb.toString();
            LogUtil.i(TAG, "vCard: " + vcfString);
        } catch (IOException e) {
            LogUtil.d(TAG, e.getMessage());
        }
        return vcfString;
    }

    /**
     * Asks the server for its stored contacts record before uploading. A non-zero status or
     * unparsable JSON ends with FAILED. An empty list uploads. A first entry whose md5sum equals
     * the local file's MD5 ends with ALREADY and no upload. Every other case uploads.
     */
    private void getContactsMd5(final File file, final String createTime, final String number, final Promise promise) {
        ReHttp reHttp = new ReHttp();
        reHttp.setBaseUrl(MainApplication.getCurrentServiceUrl());
        reHttp.httpGetData(HttpUrl.getContactsUrl(MainApplication.getUserName(), MainApplication.getToken()), new OnResponseListener() {
            @Override
            public void responseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status != SUCCESS) {
                        backupContactsEnd(FAILED,file,promise);
                        return;
                    }
                    ContactsResqultBean resqultBean = gson.fromJson(result, ContactsResqultBean.class);
                    if (resqultBean.getStatus() != SUCCESS) {
                        backupContactsEnd(FAILED,file,promise);
                        return;
                    }
                    if (resqultBean.getData().size() == 0) {
                        uploadContacts(file, createTime, number, promise);
                        return;
                    }
                    // Only the first returned entry is compared, and a null md5sum counts as
                    // different, so the file is uploaded.
                    if (resqultBean.getData().get(0).getMd5sum()!=null&&resqultBean.getData().get(0).getMd5sum().equals(FileUtil.getFileMD5(file))) {
                        backupContactsEnd(ALREADY,file,promise);
                        return;
                    }
                    uploadContacts(file, createTime, number, promise);

                } catch (JSONException e) {
                    e.printStackTrace();
                    backupContactsEnd(FAILED,file,promise);
                }

            }

            @Override
            public void responseFailed() {
                backupContactsEnd(FAILED,file,promise);
            }
        });
    }

    /**
     * Multipart upload of the contacts file with username, token, createTime (milliseconds since
     * the epoch, as a string) and number, the contact count. A reply status of 0 ends with
     * SUCCESS; anything else, a parse error or a transport failure ends with FAILED.
     */
    private void uploadContacts(final File file, final String createTime, String number, final Promise promise) {
        ReHttp reHttp = new ReHttp();
        reHttp.setBaseUrl(MainApplication.getCurrentServiceUrl());
        Map<String, String> params = new HashMap<>();
        params.put("username", MainApplication.getUserName());
        params.put("token", MainApplication.getToken());
        params.put("createTime", createTime);
        params.put("number", number);
        reHttp.upload(HttpUrl.getUploadContactsUrl(), params, file, new OnResponseListener() {
            @Override
            public void responseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case SUCCESS:
                            backupContactsEnd(SUCCESS,file,promise);
                            break;
                        default:
                            backupContactsEnd(FAILED,file,promise);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    backupContactsEnd(FAILED,file,promise);
                }
            }

            @Override
            public void responseFailed() {
                backupContactsEnd(FAILED,file,promise);
            }
        });
    }

    /**
     * Writes the JSON text received from JavaScript to a cache file named by the current time with
     * a ".json" suffix, then continues with the checksum check. With no server URL it resolves
     * FAILED without touching the busy flag; a write or close error ends through
     * backupContactsEnd.
     */
    private void buildContactsJsonFile(String content, String jsonLength, Promise promise) {
        if (MainApplication.getCurrentServiceUrl().equals("")) {
            promise.resolve(FAILED);
            return;
        }
        globalVariable.put(AUTO_BACKUP_CONTACTS, true);//生成json期间,标识
        String timeStr = String.valueOf(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(timeStr));
        String jsonName = DateFormat.format("yyyy-MM-dd_HH-mm-ss", calendar.getTime()).toString() + ".json";
        LogUtil.i(TAG, "Storing: " + jsonName);
        File file = new File(getReactApplicationContext().getCacheDir(), jsonName);
        FileWriter fileWriter = null;
        try {
            //将转换好的json代码写入内保存，
            fileWriter = new FileWriter(file);
            fileWriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
            backupContactsEnd(FAILED,file,promise);
            return;
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                backupContactsEnd(FAILED,file,promise);
                return;
            }
        }
        // From here on, the busy flag stays true until getContactsMd5 or uploadContacts reaches
        // backupContactsEnd.
        getContactsMd5(file, timeStr, jsonLength, promise);
    }

    /**
     * The end point of every path of the contacts backup after the busy flag is set: it clears the
     * flag, resolves the numeric status and deletes the temporary file.
     */
    private void backupContactsEnd(int status, File file, Promise promise) {
        globalVariable.put(AUTO_BACKUP_CONTACTS, false);
        promise.resolve(status);
        file.delete();
    }

    /**
     * Any type other than AUTO_BACKUP_PICTURE maps to the video queue.
     */
    private List<UploadFileBean> getUploadFiles(String type) {
        return (type.equals(AUTO_BACKUP_PICTURE)) ? picturesUploadFiles : videoUploadFiles;
    }

    /**
     * Runs one full backup of a type on the calling thread: make the remote folders, queue the
     * missing files, then upload them. With no server URL it returns before setting the busy flag
     * and sends no event.
     */
    private void backupFile(String type) {
        if (MainApplication.getCurrentServiceUrl().equals("")) {
            return;
        }
        // Remembers which device this run targets; the upload loops compare it with the stored
        // current device before every file.
        UdpBean udpBean = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
        currentBackupDev = udpBean.getDev_info().getDevid();
        // This busy flag stops the timer, the receivers and setAutoBackup from starting a second
        // run of the same type; it is checked and set at once, before the run's clients and
        // counts are replaced, so two starts close together make one run. Every exit path below
        // must set it back to false, or auto backup for this type never runs again.
        synchronized (globalVariable) {
            if ((Boolean) globalVariable.get(type)) {
                return;
            }
            globalVariable.put(type, true);
        }
        if (type.equals(AUTO_BACKUP_PICTURE)) {
            // A fresh client with the stored credentials for each run; the count starts again at
            // 0.
            pictureSardine = SardineFactory.begin(MainApplication.getUserName(), MainApplication.getPassword());
            pictureUploadCount = 0;
        } else {
            videoSardine = SardineFactory.begin(MainApplication.getUserName(), MainApplication.getPassword());
            videoUploadCount = 0;
        }
        // The queue must be emptied before the folders are compared, or files from the previous
        // run would be uploaded and counted again.
        getUploadFiles(type).clear();
        String backupFoldersStr = MainApplication.getBackupFolder(type.equals(AUTO_BACKUP_PICTURE) ? PICTURE_FOLDER : VIDEO_FOLDER);
        List<String> backupFolders = gson.fromJson(backupFoldersStr, new TypeToken<List<String>>() {
        }.getType());
        String createdDir = creatBackupDir(type);
        // creatBackupDir cleared the busy flag when it could not make the remote directories.
        if (!(Boolean) globalVariable.get(type)) {
            sendRemainCount(FAILED, 0, type);
            return;
        }
        // Null when no folder list is stored. The remote Backup folders have already been created
        // by this point.
        if (backupFolders == null) {
            globalVariable.put(type, false);
            sendRemainCount(NOT_SELECT, 0, type);
            LogUtil.d(TAG, "no target backupFolder");
            return;
        }
        // Each folder appends its missing files to the same queue. An error in one folder clears
        // the busy flag but does not stop the loop.
        for (String folderPath : backupFolders) {
            getBackupFile(folderPath, type, createdDir);
        }
        LogUtil.d(TAG, "UploadFilesSize:" + getUploadFiles(type).size());
        // An empty queue means every chosen file already has a same-named file on the server, so
        // ALREADY is reported.
        if (getUploadFiles(type).size() == 0) {
            globalVariable.put(type, false);
            sendRemainCount(ALREADY, 0, type);
        } else {
            if (type.equals(AUTO_BACKUP_PICTURE)) {
                uploadPicture();
            } else {
                uploadVideo();
            }
        }
    }

    /**
     * Makes sure the server has Backup/ and then Backup/Picture/ or Backup/Video/, and returns the
     * second URL. URLEncoder turns "/" into "%2F", so "Backup/Picture/" is appended as
     * "Backup%2FPicture%2F". On any error it only clears the busy flag; the caller checks that
     * flag.
     */
    private String creatBackupDir(String type) {
        StringBuilder pathBuilder = new StringBuilder();
        StringBuilder absPathBuilder = new StringBuilder();
        try {
            pathBuilder.append(MainApplication.getCurrentServiceUrl()+"files/");
            pathBuilder.append(URLEncoder.encode(BACKUPFOLDER + "/", "utf-8"));
            absPathBuilder.append(MainApplication.getCurrentServiceUrl()+"files/");
            absPathBuilder.append(URLEncoder.encode(BACKUPFOLDER + "/" + (type.equals(AUTO_BACKUP_PICTURE) ? PICTURE : VIDEO) + "/", "utf-8"));
            Sardine sardine = (type.equals(AUTO_BACKUP_PICTURE)) ? pictureSardine : videoSardine;
            // The parent is created before the child, because a WebDAV server refuses to create a
            // collection whose parent does not exist.
            if (!sardine.exists(pathBuilder.toString())) {
                sardine.createDirectory(pathBuilder.toString());
            }
            if (!sardine.exists(absPathBuilder.toString())) {
                sardine.createDirectory(absPathBuilder.toString());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            globalVariable.put(type, false);
        } catch (IOException e) {
            e.printStackTrace();
            globalVariable.put(type, false);
        }

        return absPathBuilder.toString();
    }

    /**
     * Mirrors one local folder into a remote folder named after its last path segment. For
     * example, "/sdcard/DCIM/Camera" maps to the returned directory plus "Camera%2F", so two local
     * folders with the same name share one remote folder. It then lists that remote folder and
     * queues the missing files.
     */
    private void getBackupFile(String folderPath, String type, String createdDir) {
        File folder = new File(folderPath);
        Sardine sardine = (type.equals(AUTO_BACKUP_PICTURE)) ? pictureSardine : videoSardine;
        StringBuilder pathBuilder = new StringBuilder();
        try {
            pathBuilder.append(createdDir);
            pathBuilder.append(URLEncoder.encode(folder.getName() + "/", "utf-8"));
            if (!sardine.exists(pathBuilder.toString())) {
                sardine.createDirectory(pathBuilder.toString());
            }
            List<DavResource> resources = getFolderBackupFile(pathBuilder.toString(), type);
            compareFile(folder, resources, pathBuilder.toString(), type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            globalVariable.put(type, false);
        } catch (IOException e) {
            e.printStackTrace();
            globalVariable.put(type, false);
        }

    }

    /**
     * Lists the remote folder in ranges of 40 passed as the second argument of list: i = 0 asks
     * "1-40", i = 1 asks "41-80", and so on. A full range asks for the next one, and a short or
     * empty range ends the loop. A null listing returns null; an IOException reports FAILED,
     * clears the flag and returns null.
     */
    private List<DavResource> getFolderBackupFile(String path, String type) {
        List<DavResource> cloudResources = new ArrayList<>();
        Sardine sardine = (type.equals(AUTO_BACKUP_PICTURE)) ? pictureSardine : videoSardine;
        boolean complete = false;
        int i = 0;
        while (!complete) {
            try {
                List<DavResource> resources = sardine.list(path, i * 40 + 1 + "-" + (i * 40 + 40));
                if (resources == null) {
                    return null;
                }
                if (resources.size() == 0) {
                    complete = true;
                } else if (resources.size() == 40) {
                    cloudResources.addAll(resources);
                } else if (resources.size() < 40) {
                    cloudResources.addAll(resources);
                    complete = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
                sendRemainCount(FAILED, 0, type);
                globalVariable.put(type, false);
                return null;
            }
            i++;
        }
        return cloudResources;
    }

    /**
     * Queues each file directly inside the folder (subfolders are skipped) whose extension maps to
     * a MIME type of the run's kind and whose name is not among the remote names. Only names are
     * compared, not sizes or contents. A null listing reports FAILED.
     */
    private void compareFile(File folderFile, List<DavResource> cloudResources, String createdDir, String type) {
        if (cloudResources == null) {
            globalVariable.put(type, false);
            sendRemainCount(FAILED, 0, type);
            return;
        }
        try {
            LogUtil.d(TAG, "resources.size:" + cloudResources.size());
            // Keyed by index only; lookups go through containsValue, which scans all names for
            // every local file.
            Map<String, String> resourceMap = new HashMap<>();
            for (int i = 0; i < cloudResources.size(); i++) {
                resourceMap.put(String.valueOf(i), cloudResources.get(i).getName());
            }
            // listFiles returns null when the folder is missing or unreadable; Arrays.asList then
            // throws the NullPointerException caught below, which reports FAILED.
            List<File> localFiles = Arrays.asList(folderFile.listFiles());
            for (File file : localFiles) {
                if (!file.isDirectory()) {
                    String fileExtension = FileUtil.getExtensionWithoutPoint(file.getName());
                    if (fileExtension.equals("")) {
                        continue;
                    }
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                    if (mimeType != null && mimeType.contains(type.equals(AUTO_BACKUP_PICTURE) ? "image" : "video")) {
                        if (!resourceMap.containsValue(file.getName())) {
                            LogUtil.d(TAG, "add:" + file.getName());
                            // The last argument is the digits of Math.random() after its leading
                            // "0."; it becomes the file id that names the video's remote part
                            // folder in uploadVideo.
                            getUploadFiles(type).add(new UploadFileBean(file.getAbsolutePath(), file.getName(), createdDir, folderFile.getName(), String.valueOf(Math.random()).substring(2)));
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            globalVariable.put(type, false);
            sendRemainCount(FAILED, 0, type);
        }

    }

    /**
     * Uploads each queued picture whole to its remote folder, reporting the remaining count after
     * each one and asking the server to refresh its thumbnail. Before each file it stops without a
     * retry mark if auto backup is off, the device changed or the user logged out. It stops with
     * backupPicturesFailed set if Wi‑Fi or the server URL is gone.
     */
    private void uploadPicture() {
        LogUtil.d(TAG, "uploadFiles");
        // The first event carries a count of 0, so JavaScript sees the full queue size as
        // remaining.
        sendRemainCount(SUCCESS, pictureUploadCount, AUTO_BACKUP_PICTURE);
        File uploadFile;
        Iterator<UploadFileBean> it = getUploadFiles(AUTO_BACKUP_PICTURE).iterator();
        int reCount = 0;
        while (it.hasNext()) {
            UploadFileBean fileBean = it.next();
            UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
            if (!MainApplication.getAutoBackup(AUTO_BACKUP_PICTURE) || !currentBackupDev.equals(currentDev.getDev_info().getDevid()) || !MainApplication.isIsLogin()) {
                LogUtil.d(TAG, "return");
                pictureSardine.abort();
                globalVariable.put(AUTO_BACKUP_PICTURE, false);
                return;
            }
            if (!NetUtil.getInstance(getReactApplicationContext()).isWifi() || MainApplication.getCurrentServiceUrl().equals("")) {
                backupPicturesFailed = true;
                pictureSardine.abort();
                globalVariable.put(AUTO_BACKUP_PICTURE, false);
                return;
            }
            try {
                LogUtil.d(TAG, "upload:" + fileBean.getFilePath());
                uploadFile = new File(fileBean.getFilePath());
                FileInputStream inputStream = new FileInputStream(uploadFile);
                // The remote folder URL from compareFile plus the URL-encoded file name.
                String path = fileBean.getTargetFolder()+ URLEncoder.encode(uploadFile.getName(), "utf-8");
                pictureSardine.put(path, inputStream, uploadFile.length());
                pictureUploadCount++;
                inputStream.close();
                sendRemainCount(SUCCESS, pictureUploadCount, AUTO_BACKUP_PICTURE);
                // reCount counts consecutive failures only. A failed file is skipped, because the
                // iterator has already moved past it. For example, fail, fail, success resets it
                // to 0, while three failures in a row give 3 > 2 and end the run.
                reCount = 0;
                // Runs synchronously on this thread, so the next upload waits for the thumbnail
                // request.
                refreshBackupFile(fileBean.getLocalFolder(), uploadFile.getName(), AUTO_BACKUP_PICTURE);
                LogUtil.i(TAG, "uploadCount: " + pictureUploadCount);
            } catch (IOException e) {
                e.printStackTrace();
                reCount++;
                if (reCount > 2) {
                    backupPicturesFailed = true;
                    globalVariable.put(AUTO_BACKUP_PICTURE, false);
                    return;
                }

            }

        }
        globalVariable.put(AUTO_BACKUP_PICTURE, false);

    }

    /**
     * Uploads each queued video as parts of at most CHUNK_SIZE bytes into its own folder under
     * uploads/, then asks the server to join them. Progress is saved after every part so that a
     * later run can resume. Before each file and each part it makes the same stop checks as
     * uploadPicture; the per-part check does not look at login.
     */
    private void uploadVideo() {
        LogUtil.d(TAG, "uploadVideo");
        UploadFileBean uncompletedVideo = MainApplication.getUncompletedVideo();
        // A video left unfinished by an earlier run is looked up on the server when it is queued
        // again. checkFileExist moves it to the front of the queue with the server's part count
        // and its original file id, so the upload continues where it stopped.
        if (uncompletedVideo != null && !uncompletedVideo.isCompleted() && getUploadFiles(AUTO_BACKUP_VIDEO).contains(uncompletedVideo)) {
            checkFileExist(uncompletedVideo);
        }
        sendRemainCount(SUCCESS, videoUploadCount, AUTO_BACKUP_VIDEO);
        int reCount = 0;
        for (UploadFileBean fileBean : getUploadFiles(AUTO_BACKUP_VIDEO)) {
            UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
            if (!MainApplication.getAutoBackup(AUTO_BACKUP_VIDEO) || !currentBackupDev.equals(currentDev.getDev_info().getDevid()) || !MainApplication.isIsLogin()) {
                LogUtil.d(TAG, "return");
                videoSardine.abort();
                globalVariable.put(AUTO_BACKUP_VIDEO, false);
                return;

            }
            if (!NetUtil.getInstance(getReactApplicationContext()).isWifi() || MainApplication.getCurrentServiceUrl().equals("")) {
                backupVideoFailed = true;
                videoSardine.abort();
                globalVariable.put(AUTO_BACKUP_VIDEO, false);
                return;
            }
            try {
                StringBuilder uploadUrl = new StringBuilder();
                uploadUrl.append(MainApplication.getCurrentServiceUrl()+"uploads/");
                // The part folder is named by the file id, for example "uploads/" + encoded
                // "734.../" becomes ".../uploads/734...%2F".
                uploadUrl.append(URLEncoder.encode(fileBean.getFileId() + "/", "utf-8"));
                if (!videoSardine.exists(uploadUrl.toString())) {
                    videoSardine.createDirectory(uploadUrl.toString());
                }
                FileInputStream videoFileInputStream = new FileInputStream(new File(fileBean.getFilePath()));
                long position = 0;
                // The part count is the resume point, counted in parts, not bytes. A count of 3
                // skips 3 * 1,048,576 = 3,145,728 bytes, and the next part is named with index 3.
                if (fileBean.getCompeletCount() != 0) {
                    videoFileInputStream.skip(CHUNK_SIZE * fileBean.getCompeletCount());
                    position = fileBean.getCompeletCount();
                }
                byte[] buffer = new byte[CHUNK_SIZE];
                int len;
                while ((len = videoFileInputStream.read(buffer)) != -1) {
                    UdpBean latestDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
                    if (!MainApplication.getAutoBackup(AUTO_BACKUP_VIDEO) || !currentBackupDev.equals(latestDev.getDev_info().getDevid())) {
                        videoSardine.abort();
                        globalVariable.put(AUTO_BACKUP_VIDEO, false);
                        return;
                    }
                    if (!NetUtil.getInstance(getReactApplicationContext()).isWifi() || MainApplication.getCurrentServiceUrl().equals("")) {
                        backupVideoFailed = true;
                        videoSardine.abort();
                        globalVariable.put(AUTO_BACKUP_VIDEO, false);
                        return;
                    }
                    try {
                        // A full buffer is sent as is. A shorter final read is copied to an array
                        // of exactly len bytes, so no stale bytes are sent. For example, a file of
                        // 2.5 MiB gives parts 0 and 1 of 1 MiB and part 2 of 524,288 bytes,
                        // leaving a count of 3.
                        if (len == CHUNK_SIZE) {
                            videoSardine.put(uploadUrl.toString() + TEMP_FILE_NAME + position + FileUtil.getExtension(fileBean.getFileName()), buffer);

                        } else {
                            byte[] newBuffer = new byte[len];
                            System.arraycopy(buffer, 0, newBuffer, 0, len);
                            videoSardine.put(uploadUrl.toString() + TEMP_FILE_NAME + position + FileUtil.getExtension(fileBean.getFileName()), newBuffer);
                        }

                        position++;
                        // Saved after every part, so an interrupted run leaves the index of the
                        // next part to send.
                        fileBean.setCompeletCount(position);
                        MainApplication.setUncompletedVideo(fileBean);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // reCount is never reset during a run, so the third failure anywhere in
                        // the run, in any part or file, ends it.
                        reCount++;
                        if (reCount > 2) {
                            backupVideoFailed = true;
                            globalVariable.put(AUTO_BACKUP_VIDEO, false);
                            return;
                        } else {
                            // Rewinds the stream to the start of the failed part, so the same
                            // bytes are read and sent again under the same index.
                            videoFileInputStream.getChannel().position(position * CHUNK_SIZE);
                            continue;
                        }
                    }


                }
                // Marked complete and saved before the join request, so a later run does not ask
                // the server to resume this file.
                fileBean.setCompleted(true);
                MainApplication.setUncompletedVideo(fileBean);
                spliceFile(fileBean);
                // Counted as uploaded whatever the join request returns.
                videoUploadCount++;
                sendRemainCount(SUCCESS, videoUploadCount, AUTO_BACKUP_VIDEO);
                videoFileInputStream.close();
                LogUtil.i(TAG, "uploadCount: " + videoUploadCount);

            } catch (IOException e) {
                e.printStackTrace();
                reCount++;
                if (reCount > 2) {
                    backupVideoFailed = true;
                    globalVariable.put(AUTO_BACKUP_VIDEO, false);
                    return;
                }
            }

        }
        globalVariable.put(AUTO_BACKUP_VIDEO, false);
    }

    private void spliceFile(UploadFileBean fileBean) {
        try {
            ReHttp reHttp = new ReHttp();
            reHttp.setBaseUrl(MainApplication.getCurrentServiceUrl());
            Map<String, String> params = new HashMap<>();
            params.put("username", MainApplication.getUserName());
            params.put("filename", fileBean.getFileName());
            Map<String, String> pathMap = new HashMap<>();
            pathMap.put("path", "/files/Backup/Video/" + fileBean.getLocalFolder());
            pathMap.put("type", "normal");
            JSONObject pathObj = new JSONObject(pathMap);
            params.put("path_msg", pathObj.toString());
            params.put("dirname", fileBean.getFileId());
            params.put("parts_num", String.valueOf(fileBean.getCompeletCount()));
            params.put("part_prename", TEMP_FILE_NAME);
            params.put("part_suffix_name", FileUtil.getExtension(fileBean.getFileName()));
            params.put("dstdisk", "disk");
            backupVideoCall = reHttp.postDataForBackup(HttpUrl.getSpliceUrl(MainApplication.getToken()), params);
            Response response = backupVideoCall.execute();
            if (response != null) {
                LogUtil.i(TAG, "result: " + response.toString());
            }
            backupVideoCall = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves the entry to index 0 by swapping it with the current first entry, which takes the
     * entry's old place. The caller has already checked that the entry is in the queue, so indexOf
     * does not return -1.
     */
    private void swapVideoList(UploadFileBean fileBean) {
        LogUtil.d(TAG, "swapVideoList");
        int index = getUploadFiles(AUTO_BACKUP_VIDEO).indexOf(fileBean);
        if (index != 0) {
            Collections.swap(getUploadFiles(AUTO_BACKUP_VIDEO), index, 0);

        }
    }


    /**
     * Posts the same parameters as spliceFile to the count endpoint. On status 0 it moves the
     * entry to the front of the queue and gives that entry the server's part count and the saved
     * file id. This matters because the queued copy got a new random id in compareFile. On any
     * error it only logs, and the video restarts from part 0 under its new id.
     */
    private void checkFileExist(UploadFileBean fileBean) {
        try {
            ReHttp reHttp = new ReHttp();
            reHttp.setBaseUrl(MainApplication.getCurrentServiceUrl());
            Map<String, String> params = new HashMap<>();
            params.put("username", MainApplication.getUserName());
            params.put("filename", fileBean.getFileName());
            Map<String, String> pathMap = new HashMap<>();
            pathMap.put("path", "/files/Backup/Video/" + fileBean.getLocalFolder());
            pathMap.put("type", "normal");
            JSONObject pathObj = new JSONObject(pathMap);
            params.put("path_msg", pathObj.toString());
            params.put("dirname", fileBean.getFileId());
            params.put("parts_num", String.valueOf(fileBean.getCompeletCount()));
            params.put("part_prename", TEMP_FILE_NAME);
            params.put("part_suffix_name", FileUtil.getExtension(fileBean.getFileName()));
            params.put("dstdisk", "disk");
            Response<ResponseBody> response = reHttp.postData(HttpUrl.getBackupCount(MainApplication.getToken()), params);
            if (response.body() != null) {
                String json = response.body().string();
                LogUtil.i(TAG, "json: " + json);
                JSONObject resultObj = new JSONObject(json);
                if (resultObj.getInt("status") == SUCCESS) {
                    swapVideoList(fileBean);
                    JSONObject jsonData = resultObj.getJSONObject("data");
                    int count = jsonData.getInt("count");
                    // Index 0 is the queued entry just moved there, not the saved object passed
                    // in.
                    getUploadFiles(AUTO_BACKUP_VIDEO).get(0).setCompeletCount(count);
                    getUploadFiles(AUTO_BACKUP_VIDEO).get(0).setFileId(fileBean.getFileId());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Synchronously asks the server to build a thumbnail for
     * "/files/Backup/Picture/<folder>/<name>", or the Video path for another type. The call is
     * kept in backupPicCall so SWITCH_NOTICE can cancel it. Errors are only logged, and the upload
     * loop goes on.
     */
    private void refreshBackupFile(String targetFolder, String fileName, String type) {
        if (MainApplication.getCurrentServiceUrl().equals("")) {
            return;
        }
        String createtThumbnailFile = "/files/Backup/" + (type.equals(AUTO_BACKUP_PICTURE) ? "Picture/" : "Video/") + targetFolder + "/" + fileName;
        LogUtil.d(TAG, "refreshBackupFile:" + createtThumbnailFile);
        ReHttp reHttp = new ReHttp();
        reHttp.setBaseUrl(MainApplication.getCurrentServiceUrl());
        Map<String, String> params = new HashMap<>();
        params.put("user", MainApplication.getUserName());
        params.put("file", createtThumbnailFile);

        try {
            backupPicCall = reHttp.postDataForBackup(HttpUrl.creatThumbnail(MainApplication.getToken()), params);
            Response response = backupPicCall.execute();
            if (response != null) {
                String result = response.toString();

                LogUtil.i(TAG, "refreshBackupFile result: " + result);
                backupPicCall = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * All three busy flags start false; each read of globalVariable unboxes these values.
     */
    private void buildGlobalVariable() {
        globalVariable.put(AUTO_BACKUP_PICTURE, false);
        globalVariable.put(AUTO_BACKUP_VIDEO, false);
        globalVariable.put(AUTO_BACKUP_CONTACTS, false);
    }

    /**
     * Emits a "getContactsJson" event with an empty map to JavaScript. A RuntimeException from the
     * emitter is only logged.
     */
    private void getContactsJson() {
        try {
            WritableMap writableMap = Arguments.createMap();
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("getContactsJson", writableMap);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits "sendRemainCount" with the status, the type and, as a string, the queue size minus
     * uploadCount. FAILED, ALREADY and NOT_SELECT pass 0, so they report the whole queue size; for
     * example, 0 after a NOT_SELECT on an empty queue.
     */
    private void sendRemainCount(int status, int uploadCount, String uploadType) {
        try {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putInt("status", status);
            writableMap.putString("uploadType", uploadType);
            writableMap.putString("remainCount", String.valueOf(getUploadFiles(uploadType).size() - uploadCount));
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("sendRemainCount", writableMap);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads one range of a file to targetPath on a new thread and resolves "status" "0" or "1".
     * cursor is a byte offset as a string. The size is chunkCount * CHUNK_SIZE, or the remaining
     * bytes when fewer are left. For example, a 5,000,000 byte file at cursor 4,194,304 with
     * chunkCount 2 leaves 805,696 bytes, which is less than 2,097,152, so 805,696 bytes are sent.
     */
    @ReactMethod
    public void uploadFragment(final String filePath, final String cursor, final String targetPath, final int chunkCount, final Promise promise) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                long position = 0;
                ProcessInputStream progressInputStream = null;
                try {
                    // A cursor that is not a number throws here, and the catch block resolves
                    // FAILED.
                    position = Long.valueOf(cursor);
                    sardine = SardineFactory.begin(MainApplication.getUserName(), MainApplication.getPassword());
                    File uploadFile = new File(filePath);
                    FileInputStream videoFileInputStream = new FileInputStream(uploadFile);
                    long remainSize = uploadFile.length() - position;
                    LogUtil.i(TAG, "speed remainSize: " + remainSize);
                    if (remainSize >= chunkCount * CHUNK_SIZE){
                        uploadSize = chunkCount * CHUNK_SIZE;
                    }else {
                        uploadSize = remainSize;
                    }

                    LogUtil.i(TAG, "speed uploadSize: " + uploadSize);
                    lastUploadSize = position;
                    alreadyUploadSize=position;
                    // Once a second, takes the bytes sent since the last sample as the speed. It
                    // does so only after more than 1000 ms have passed since the put started and
                    // while the difference is below the whole range.
                    uploadSpeedTimer.setOnScheduleListener(new TimerTool.OnScheduleListener() {
                        @Override
                        public void onSchedule() {
                            endTime = System.currentTimeMillis();
                            long thisUploadSize = alreadyUploadSize - lastUploadSize;
                                if (thisUploadSize<uploadSize&&endTime-startTime>1000) {
                                    uploadSpeed = FileUtil.getPrintSize(thisUploadSize) + "/s";
                                    LogUtil.d(TAG, "speed lastUploadSize:" + lastUploadSize);
                                    LogUtil.d(TAG, "speed alreadyUploadSize:" + alreadyUploadSize);
                                    LogUtil.d(TAG, "speed timer:" + uploadSpeed);
                                    lastUploadSize = alreadyUploadSize;
                                }

                        }
                    });
                    progressInputStream = new ProcessInputStream(videoFileInputStream, uploadSize);
                    final long finalPosition = position;
                    progressInputStream.addListener(new ProcessInputStream.Listener() {
                        @Override
                        public void process(long len, double percent) {
                                LogUtil.i(TAG, "readSum: " + len);
                                // The listener gives the bytes read so far from this stream;
                                // adding the start offset gives the absolute file position that
                                // getUploadFlow reports.
                                alreadyUploadSize = len+ finalPosition;
                            // The speed timer starts, with 0 and 1000 ms, at the first progress
                            // callback, not when the put starts.
                            if (!uploadSpeedTimer.isStart()){
                                uploadSpeedTimer.startTimer(0, 1000);
                            }

                        }
                    });
                    // Moves the wrapped stream to the byte offset given by cursor, so the put
                    // begins at that point of the file.
                    progressInputStream.skip(Long.valueOf(cursor));
                    LogUtil.d(TAG, "speed    -----putStart");
                    startTime = System.currentTimeMillis();
                    sardine.put(targetPath, progressInputStream, uploadSize);
                    LogUtil.d(TAG, "speed    -----putEnd");
                    endTime = System.currentTimeMillis();
                    uploadSpeedTimer.exit();
                    long diffTime = endTime - startTime;
                    LogUtil.i(TAG, "speed  startTime: " + startTime + "   putEndTime:" + endTime + "   diffTime:" + diffTime);
                    // Average speed over the whole range in bytes per second. For example, 805,696
                    // bytes in 2,000 ms gives 402,848, which FileUtil.getPrintSize formats. A
                    // diffTime of 0 makes this long division throw, and the range then resolves
                    // FAILED.
                    uploadSpeed = FileUtil.getPrintSize(uploadSize * 1000 / diffTime) + "/s";
                    LogUtil.d(TAG, "speed complete:" + uploadSpeed);
                    uploadChunkPromise(SUCCESS + "", promise);
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadChunkPromise(FAILED + "", promise);
                    // On failure the reported offset falls back to the start of the range.
                    alreadyUploadSize = Long.valueOf(cursor);
                    if (progressInputStream != null) {
                        try {
                            progressInputStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    uploadSpeedTimer.exit();
                }
            }
        }).start();
    }

    /**
     * Resolves a map whose "status" is the code as a string, "0" or "1".
     */
    private void uploadChunkPromise(String msg, Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("status", msg);
        promise.resolve(writableMap);
    }

    /**
     * Locks the current activity to landscape or portrait and resolves "true" or "false" to match
     * the request.
     */
    @ReactMethod
    public void setInterfaceOrientation(boolean isLandscape, Promise promise) {
        if (isLandscape) {
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            promise.resolve("true");
        } else {
            getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            promise.resolve("false");
        }
    }

}
