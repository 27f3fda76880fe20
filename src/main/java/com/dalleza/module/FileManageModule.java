/*
 * Lets React Native JavaScript browse and open files: getFileJson lists a directory as a JSON
 * array of FileBean records, obtainUri turns a media content URI into a file URI, and openFile
 * shows a chooser of other apps that can view a file. openFile builds one view intent, passes it
 * to filterPackage for an explicit intent per matching app, then starts the chooser from the
 * application context. The first two answer through a Promise; openFile returns nothing and shows
 * a toast when no app fits.
 */
package com.dalleza.module;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dalleza.R;
import com.dalleza.bean.FileBean;
import com.dalleza.utils.FileComparator;
import com.dalleza.utils.FileUtil;
import com.dalleza.utils.LogUtil;
import com.dalleza.utils.MultimediaTypeUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileManageModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;
    private static final String TAG = FileManageModule.class.getSimpleName();
    private Gson gson = new Gson();
    private static String uriResult = "";

    public FileManageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "FileManageModule";
    }

    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    /**
     * Resolves with a JSON string, not an array; "/" maps to the external storage root and any
     * other value is listed as a path.
     */
    @ReactMethod
    public void getFileJson(String url, Promise promise) {
        if (url.equals("/")) {                    //local Storage,SD card root
            promise.resolve(getFileList(Environment.getExternalStorageDirectory().getPath()));
        } else {
            promise.resolve(getFileList(url));
        }
    }

    /**
     * Gives "[]" when listFiles returns null, as it does for a path that is not a directory or
     * cannot be read.
     */
    private String getFileList(String path) {

        File[] files = new File(path).listFiles();
        List fileList = new ArrayList();
        if (files == null) {
            return "[]";
        }
        for (int i = 0; i < files.length; i++) {
            fileList.add(files[i]);
        }
        // Sorting happens before hidden entries are dropped, so the JSON keeps FileComparator's
        // order.
        Collections.sort(fileList, new FileComparator());
        List<FileBean> fileBeanList = new ArrayList<>();
        Iterator iterator = fileList.iterator();
        while (iterator.hasNext()) {
            File file = (File) iterator.next();
            // Hidden entries, on Android names beginning with a dot, are left out.
            if (!file.isHidden()) {
                String strFileExtension = FileUtil.getExtensionWithoutPoint(file.getName());
                // Lowercasing lets "PDF" and "pdf" both find application/pdf.
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(strFileExtension.toLowerCase());
                if (type == null) {
                    type = "";
                    // This check uses the extension as written, so only lowercase "pages" gets the
                    // Pages type; other unknown extensions keep an empty type.
                    if (strFileExtension.equals("pages")) {
                        type = "application/vnd.apple.pages";
                    }
                }
                FileBean fileBean = new FileBean(file.getName(),
                        file.getAbsolutePath(),
                        file.getParent(),
                        file.isDirectory(),
                        type,
                        file.lastModified()
                );

                fileBeanList.add(fileBean);
            }
        }
        String json = gson.toJson(fileBeanList);
        LogUtil.i(TAG, "getFileList: " + json);
        return json;
    }

    @ReactMethod
    public void obtainUri(String uri, Promise promise) {
        if (uri != null) {
            try {
                Uri uri_obj = Uri.parse(uri);
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor actualimagecursor = this.getReactApplicationContext().getContentResolver().query(uri_obj, proj, null, null, null);
                int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                String img_path = actualimagecursor.getString(actual_image_column_index);
                actualimagecursor.close();
                Uri locations = Uri.fromFile(new File(img_path));
                if (locations.toString() != null) {
                    promise.resolve(locations.toString());
                }
            } catch (Exception e) {
                promise.reject(e.getMessage());
            }
        }
    }

    /**
     * The two strings are joined with no separator, so file must end with "/": "/sdcard/Docs/" and
     * "a.pdf" give /sdcard/Docs/a.pdf.
     */
    @ReactMethod
    public void openFile(String fileName, String file) {
        try {
            Uri path = Uri.parse(file + fileName);
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {             //7.0
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(FileProvider.getUriForFile(reactContext.getApplicationContext(), "com.dalleza.fileprovider", new File(path.getPath())), MultimediaTypeUtil.getMIMEType(fileName));
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(path.getPath())), MultimediaTypeUtil.getMIMEType(fileName));
            }
            intent.setAction(Intent.ACTION_VIEW);
            // Only the explicit intents from filterPackage are offered, which leaves out this app.
            List<Intent> targetIntents = filterPackage(intent, fileName, path);
            if (targetIntents.size() == 0) {
                Toast.makeText(reactContext, reactContext.getString(R.string.no_app), Toast.LENGTH_SHORT).show();
                return;
            }
            // The first intent becomes the chooser's base and the rest go in
            // EXTRA_INITIAL_INTENTS, so each app appears once: with three apps, one base and two
            // extras.
            Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), reactContext.getString(R.string.open_with));
            // NEW_TASK is required because the start comes from a non-activity context.
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
            reactContext.startActivity(chooserIntent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(reactContext, reactContext.getString(R.string.no_app), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Queries every activity that handles the intent, skips those whose package or class name is
     * com.dalleza, and gives each other one a LabeledIntent carrying its own data, MIME type and
     * flags, pinned by class name and shown with that app's label and icon.
     */
    protected List<Intent> filterPackage(Intent intent, String fileName, Uri path) {
        PackageManager pm = reactContext.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        List<Intent> ilist = new ArrayList<Intent>();
        for (ResolveInfo info : resolveInfoList) {
            ActivityInfo activity = info.activityInfo;
            if (activity.packageName.equals("com.dalleza") ||
                    info.activityInfo.name.equals("com.dalleza")) {
                continue;
            }
            Intent target = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {             //7.0
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                target.setDataAndType(FileProvider.getUriForFile(reactContext.getApplicationContext(), "com.dalleza.fileprovider", new File(path.getPath())), MultimediaTypeUtil.getMIMEType(fileName));
            } else {
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                target.setDataAndType(Uri.fromFile(new File(path.getPath())), MultimediaTypeUtil.getMIMEType(fileName));
            }
            target.setClassName(activity.packageName, activity.name);
            LabeledIntent labeledIntent = new LabeledIntent(target, activity.packageName,
                    info.loadLabel(pm), info.icon);
            ilist.add(labeledIntent);
        }
        return ilist;
    }
}
