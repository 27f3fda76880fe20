/*
 * Exposes a RecyclerView to JavaScript as the native view "CustomListView", driven entirely by
 * commands. showFolder scans MediaStore images or videos and groups them into a two-column grid of
 * folders. showFolderDetail lists the files directly inside one folder, newest first. selectAll
 * marks or unmarks every listed file, and confirm sends the list back as a "selectData" event. The
 * adapter, albumList and context are fields of the manager, so every view it creates shares them
 * and they reflect the most recent command. The detail adapter receives this same albumList
 * object, so selections made by taps are visible to selectAll and confirm.
 */
package com.dalleza;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalleza.bean.AlbumBean;
import com.dalleza.bean.FileBean;
import com.dalleza.bean.FolderBean;
import com.dalleza.utils.LogUtil;
import com.dalleza.utils.ReactRecycleView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class ReactListViewManager extends SimpleViewManager<ReactRecycleView> {

    /**
     * These two values also tell SimpleAdapter which layout and which list to use.
     */
    public static final int SHOW_FOILDER = 1;
    public static final int SHOW_FOLDER_DETAIL = 2;

    private static final int SELECT_ALL = 3;

    private static final int CONFIRM = 4;

    private static final String TAG = ReactListViewManager.class.getSimpleName();

    private SimpleAdapter simpleAdapter;

    /**
     * Set by the most recent createViewInstance. The queries and event emission below use it, so a
     * view must be created before any command arrives.
     */
    private ReactContext context;

    /**
     * Files of the folder shown in detail mode. initRecycleView clears it and showFolderDetail
     * fills it.
     */
    private List<AlbumBean> albumList = new ArrayList<>();

    private Gson gson = new Gson();

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Names that JavaScript uses to dispatch commands, mapped to the ids that receiveCommand
        // switches on.
        return MapBuilder.of("showFolder", SHOW_FOILDER, "showFolderDetail", SHOW_FOLDER_DETAIL, "selectAll", SELECT_ALL, "confirm", CONFIRM);
    }

    @Override
    public void receiveCommand(ReactRecycleView view, int commandId, @Nullable ReadableArray args) {
        LogUtil.d(TAG, "args:" + args.toString());
        switch (commandId) {
            case SHOW_FOILDER:
                String listType = args.getString(0);
                initRecycleView(view);
                showFolder(view, listType);
                break;

            case SHOW_FOLDER_DETAIL:
                String folderPath = args.getString(0);
                String type = args.getString(1);
                initRecycleView(view);
                showFolderDetail(view, folderPath, type);
                break;

            case SELECT_ALL:
                boolean isSelect = args.getBoolean(0);
                selectAll(isSelect);
                break;

            case CONFIRM:
                confirmCallBack();
                break;
        }
    }

    @Override
    protected ReactRecycleView createViewInstance(ThemedReactContext reactContext) {
        context = reactContext;
        return new ReactRecycleView(reactContext);
    }

    @Override
    public String getName() {
        return "CustomListView";
    }

    private void initRecycleView(RecyclerView recyclerView) {
        // Sets two columns per row, filling the parent. Clearing albumList matters because
        // showFolderDetail only appends to it, so without the clear the previous folder's files
        // would remain.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        albumList.clear();
    }

    public void showFolder(RecyclerView recyclerView, String listType) {
        List<FolderBean> folderList = new ArrayList<>();
        Cursor mCursor = null;
        // Sorting newest first by modification date makes each folder's first file, which
        // SimpleAdapter shows as the cover, its newest item. Folders also appear in the order of
        // their newest file.
        if ("image".equals(listType)) {
            String[] IMAGE_PROJECTION = {
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME
            };
            mCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION, null, null, MediaStore.Files.FileColumns.DATE_MODIFIED + "  desc");
        } else {
            String[] VIDEO_PROJECTION = {
                    MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME
            };
            mCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    VIDEO_PROJECTION, null, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
        }
        while (mCursor.moveToNext()) {
            // The Files column names are the same strings as the Images and Video ones, so these
            // lookups work for both queries.
            String fileName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
            String filePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            File path = new File(filePath);
            FileBean fileBean = new FileBean(fileName, filePath, "", false, "", 0);
            // Groups files by parent directory: /sdcard/DCIM/Camera/a.jpg goes to a folder named
            // Camera with path /sdcard/DCIM/Camera.
            FolderBean folderBean = new FolderBean(path.getParentFile().getName(), path.getParentFile().getAbsolutePath());
            // contains relies on FolderBean's equality. The loop then finds the existing entry by
            // case-insensitive path and appends the file there, so each folder is listed once.
            if (folderList.contains(folderBean)) {
                for (FolderBean bean : folderList) {
                    if (bean.getFolderPath().equalsIgnoreCase(folderBean.getFolderPath())) {
                        bean.getFiles().add(fileBean);
                    }
                }
            } else {
                List<FileBean> files = new ArrayList<>();
                files.add(fileBean);
                folderBean.setFiles(files);
                folderList.add(folderBean);
            }
        }
        // Folder mode gets no album list. A folder tap reaches JavaScript as a clickFolder event
        // emitted by the adapter.
        simpleAdapter = new SimpleAdapter(context, null, folderList, SHOW_FOILDER);
        recyclerView.setAdapter(simpleAdapter);
        LogUtil.d(TAG, "setAdapter show folder");
        mCursor.close();
    }

    public void showFolderDetail(RecyclerView recyclerView, String path, String type) {
        Cursor mCursor = null;
        try {
            if ("image".equals(type)) {
                // LIKE on a path prefix also matches subfolders and sibling folders that share the
                // prefix. For example, /sdcard/DCIM matches /sdcard/DCIM/Camera/x.jpg and
                // /sdcard/DCIM2/y.jpg.
                String whereStr = MediaStore.Files.FileColumns.DATA + " like ?";
                String[] args = {path + "%",};
                String[] IMAGE_PROJECTION = {
                        MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME
                };
                mCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION, whereStr, args,
                        null);
            } else {
                String whereStr = MediaStore.Files.FileColumns.DATA + " like ?";
                String[] args = {path + "%",};
                String[] VIDEO_PROJECTION = {
                        MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME
                };
                mCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION, whereStr, args, null);
            }
            while (mCursor.moveToNext()) {
                String filePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                AlbumBean albumBean = new AlbumBean(filePath, false);
                // Keeps only files whose parent is exactly the requested folder, ignoring case,
                // which drops the extra prefix matches from the query.
                if (new File(filePath).getParent().equalsIgnoreCase(path)) {
                    albumList.add(albumBean);
                }
            }
            // Sorts by the file system's last-modified time, newest first. Files that no longer
            // exist report 0 and so sort last.
            Collections.sort(albumList, new Comparator<AlbumBean>() {
                @Override
                public int compare(AlbumBean o1, AlbumBean o2) {
                    File file1 = new File(o1.getFilePath());
                    File file2 = new File(o2.getFilePath());
                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else if (file1.lastModified() < file2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            simpleAdapter = new SimpleAdapter(context, albumList, null, SHOW_FOLDER_DETAIL);
            recyclerView.setAdapter(simpleAdapter);
            LogUtil.d(TAG, "setAdapter show detail");
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (mCursor != null) {
                mCursor.close();
            }
        }

    }

    /**
     * Sets every listed file's flag and resets the adapter's counter to match, so later taps count
     * up or down from the right base. It then emits the new count and redraws. It needs
     * simpleAdapter from an earlier show command.
     */
    public void selectAll(boolean isSelect) {
        if (isSelect) {
            for (int i = 0; i < albumList.size(); i++) {
                albumList.get(i).setSelected(true);
            }
            simpleAdapter.setSelectCount(albumList.size());
            simpleAdapter.sendSelectCount(albumList.size());
            simpleAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < albumList.size(); i++) {
                albumList.get(i).setSelected(false);
            }
            simpleAdapter.setSelectCount(0);
            simpleAdapter.sendSelectCount(0);
            simpleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Serializes the whole albumList, unselected files included, and emits it as selectData. A
     * failure to reach JavaScript is only logged.
     */
    private void confirmCallBack() {
        try {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("selectData", gson.toJson(albumList));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
