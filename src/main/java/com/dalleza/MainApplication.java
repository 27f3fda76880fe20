/*
 * Sets up the Android process for a React Native app and also serves as a static settings store.
 * onCreate loads the native libraries, starts the DBFlow database and opens three
 * SharedPreferences files for backup settings, account data and device data. It also counts
 * started activities, so a broadcast goes out each time the app moves between foreground and
 * background. The static getters and setters read those preference fields, so they depend on
 * onCreate having run first. Backup settings are stored per device and per account: each accessor
 * derives its key from the stored current-device JSON plus the saved user name, and keeps one JSON
 * object under that key.
 */
package com.dalleza;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cl.json.RNSharePackage;
import cl.json.ShareApplication;

import cn.jystudio.local.barcode.recognizer.LocalBarcodeRecognizerPackage;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.dalleza.bean.UdpBean;
import com.dalleza.bean.UploadFileBean;
import com.dalleza.utils.LogUtil;
import com.brentvatne.react.ReactVideoPackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.yamill.orientation.OrientationPackage;
import com.google.gson.Gson;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.oblador.vectoricons.VectorIconsPackage;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.rnfs.RNFSPackage;
import com.rt2zz.reactnativecontacts.ReactNativeContacts;
import com.toast.RCTToastPackage;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactnative.camera.RNCameraPackage;

public class MainApplication extends Application implements ReactApplication, ShareApplication {

  /**
   * Number of activities currently started. It moves from 0 to 1 when the app comes to the
   * foreground and from 1 to 0 when the last visible activity stops.
   */
  private int mCount;

  private static final String TAG = MainApplication.class.getSimpleName();

  public static final String ISLOGIN = "is_login";
  public static final String USER_NAME = "user_name";
  public static final String TOKEN = "token";
  public static final String PASSWORD = "password";
  public static final String DEV_MSG = "dev_msg";
  public static final String LAST_DEV_LIST_STATUS = "last_dev_list_status";
  public static final String CURRENT_DEV_MSG = "current_dev_msg";
  public static final String OTHER_DEV_MSG = "other_dev_msg";
  public static final String IS_BACK = "is_back";
  /**
   * Used as the Intent action of the foreground/background broadcast sent from the lifecycle
   * callbacks, so receivers must filter on this exact string.
   */
  public static final String BACKSTAGE_BROADCAST = "10";

  public static final String AUTO_BACKUP_SETTING = "auto_backup_setting";
  public static final String USER_ACCOUNT = "user_account";
  public static final String UNCOMPLETED_BACKUP_VIDEO = "uncompleted_backup_video";

  /**
   * Static handles filled in onCreate. Every static accessor below dereferences one of them, so
   * calling an accessor before the Application is created fails with a NullPointerException.
   */
  private static SharedPreferences backupSharedPreferences;
  private static SharedPreferences accountSharedPreferences;
  private static SharedPreferences deviceSharedPreferences;

  public static final String HTTP = "http://";
  public static final String HTTPS = "https://";
  /**
   * Held in memory only and never written to preferences, so it resets to empty each time the
   * process starts.
   */
  private static String currentServiceUrl = "";

  private static Gson gson = new Gson();

  /**
   * The settings key is the device id with colons removed, an underscore, then the user name. For
   * example, devid "AA:BB:CC" and user "tom" give "AABBCC_tom", so each account keeps separate
   * settings for each device. Null when no current device is stored.
   */
  private static String getBackupInfoKey() {
    UdpBean bean = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
    if (bean == null) {
      return null;
    }
    return bean.getDev_info().getDevid().replace(":", "") + "_" + accountSharedPreferences.getString(USER_NAME, "");
  }

  /**
   * Reads one boolean flag from the per-device, per-account settings object. It returns false when
   * no device is stored, and also when nothing has been saved yet, because parsing the empty
   * default throws JSONException. It returns false too when the key is absent, because getBoolean
   * throws in that case.
   */
  public static boolean getAutoBackup(String key) {
    String autoBackupInfoKey = getBackupInfoKey();
    if (autoBackupInfoKey == null) {
      return false;
    }
    String autoBackupInfo = backupSharedPreferences.getString(autoBackupInfoKey, "");
    boolean result = false;
    try {
      result = new JSONObject(autoBackupInfo).getBoolean(key);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Read-modify-write of the same JSON object that getAutoBackup reads. Other entries in it
   * (folders, the uncompleted video) are preserved. Like the other setters below, it saves nothing
   * when no current device is stored.
   */
  public static void setAutoBackup(String key, boolean status) {
    String autoBackupInfoKey = getBackupInfoKey();
    if (autoBackupInfoKey == null) {
      return;
    }
    String autoBackupInfo = backupSharedPreferences.getString(autoBackupInfoKey, "");
    try {
      JSONObject jsonObject;
      // An empty default means nothing is stored yet, and new JSONObject("") would throw, so the
      // code starts from an empty object instead.
      if ("".equals(autoBackupInfo)) {
        jsonObject = new JSONObject();
      } else {
        jsonObject = new JSONObject(autoBackupInfo);
      }
      jsonObject.put(key, status);
      SharedPreferences.Editor editor = backupSharedPreferences.edit();
      editor.putString(autoBackupInfoKey, jsonObject.toString());
      // apply writes in the background and reports no failure, unlike the commit calls used for
      // device data further down.
      editor.apply();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same lookup as getAutoBackup but for a string. An empty result stands for no device, no saved
   * settings or a missing key, so callers cannot tell these cases apart.
   */
  public static String getBackupFolder(String key) {
    String autoBackupInfoKey = getBackupInfoKey();
    if (autoBackupInfoKey == null) {
      return "";
    }
    String autoBackupInfo = backupSharedPreferences.getString(autoBackupInfoKey, "");
    String result = "";
    try {

      result = new JSONObject(autoBackupInfo).getString(key);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Stores a string next to the boolean flags in the same per-device object. JSONObject.put
   * overwrites any existing value under the same key.
   */
  public static void setBackupFolder(String key, String value) {
    String autoBackupInfoKey = getBackupInfoKey();
    if (autoBackupInfoKey == null) {
      return;
    }
    String autoBackupInfo = backupSharedPreferences.getString(autoBackupInfoKey, "");
    try {
      JSONObject jsonObject;
      if ("".equals(autoBackupInfo)) {
        jsonObject = new JSONObject();
      } else {
        jsonObject = new JSONObject(autoBackupInfo);
      }
      jsonObject.put(key, value);
      SharedPreferences.Editor editor = backupSharedPreferences.edit();
      editor.putString(autoBackupInfoKey, jsonObject.toString());
      editor.apply();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null when no current device is stored, no settings are saved or the uncompleted-video
   * entry is absent.
   */
  public static UploadFileBean getUncompletedVideo() {
    String autoBackupInfoKey = getBackupInfoKey();
    if (autoBackupInfoKey == null) {
      return null;
    }
    String autoBackupInfo = backupSharedPreferences.getString(autoBackupInfoKey, "");
    UploadFileBean bean = null;
    try {
      JSONObject jsonObject = new JSONObject(autoBackupInfo);
      // The entry holds a JSON string inside the JSON object, so it is read with getString and
      // then parsed a second time by Gson.
      bean = gson.fromJson(jsonObject.getString(UNCOMPLETED_BACKUP_VIDEO), UploadFileBean.class);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return bean;
  }

  /**
   * Serializes the bean with Gson and stores that text as a string value. Passing null stores the
   * text "null", which getUncompletedVideo parses back to null, so in effect null clears the
   * entry.
   */
  public static void setUncompletedVideo(UploadFileBean uploadFileBean) {
    String autoBackupInfoKey = getBackupInfoKey();
    if (autoBackupInfoKey == null) {
      return;
    }
    String autoBackupInfo = backupSharedPreferences.getString(autoBackupInfoKey, "");
    try {
      JSONObject jsonObject;
      if ("".equals(autoBackupInfo)) {
        jsonObject = new JSONObject();
      } else {
        jsonObject = new JSONObject(autoBackupInfo);
      }
      jsonObject.put(UNCOMPLETED_BACKUP_VIDEO, gson.toJson(uploadFileBean));
      SharedPreferences.Editor editor = backupSharedPreferences.edit();
      editor.putString(autoBackupInfoKey, jsonObject.toString());
      editor.apply();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  public static String getCurrentServiceUrl() {
    return currentServiceUrl;
  }

  public static void setCurrentServiceUrl(String currentServiceUrl) {
    MainApplication.currentServiceUrl = currentServiceUrl;
  }

  @Override
  public String getFileProviderAuthority() {
    return "com.dalleza.fileprovider";
  }

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // With developer support off, React Native loads the JavaScript bundle packaged in the APK
      // rather than one from a development server, and the dev menu is unavailable.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Every native module or view manager the JavaScript side calls must be listed here.
      // CustomPackage, which comes from this Java package, sits among the library packages.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new SvgPackage(),
          new LocalBarcodeRecognizerPackage(),
          new ImagePickerPackage(),
          new RNCameraPackage(),
          new RCTToastPackage(),
          new RNDeviceInfo(),
          new RNSharePackage(),
          new LinearGradientPackage(),
          new RNI18nPackage(),
          new PickerPackage(),
          new RNFSPackage(),
          new VectorIconsPackage(),
          new RNFetchBlobPackage(),
          new ReactNativeContacts(),
          new CustomPackage(),
          new ReactVideoPackage(),
          new OrientationPackage(),
          new FastImageViewPackage(),
          new SplashScreenReactPackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      // Name of the JavaScript entry module the bundle starts from.
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before any React Native class loads its native libraries.
    SoLoader.init(this, /* native exopackage */ false);
    // Initializes the DBFlow database layer for the whole process.
    FlowManager.init(this);
    // Opens the three preference files before any activity can reach the static accessors.
    backupSharedPreferences = getSharedPreferences(AUTO_BACKUP_SETTING, MODE_PRIVATE);
    accountSharedPreferences = getSharedPreferences(USER_ACCOUNT, MODE_PRIVATE);
    deviceSharedPreferences = getSharedPreferences(DEV_MSG, MODE_PRIVATE);
    //监听app是否退到后台
    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

      }

      @Override
      public void onActivityStarted(Activity activity) {
        // When switching between activities, the new one starts before the old one stops, so the
        // count goes 1, 2, 1 and no broadcast is sent. Only a move from 0 to 1 means the app has
        // returned to the foreground.
        mCount++;
        if (mCount == 1) {
          LogUtil.d(TAG, "onActivityStarted");
          Intent intent = new Intent();
          intent.putExtra(IS_BACK, false);
          intent.setAction(BACKSTAGE_BROADCAST);
          MainApplication.this.sendBroadcast(intent);
        }
      }

      @Override
      public void onActivityResumed(Activity activity) {
      }

      @Override
      public void onActivityPaused(Activity activity) {
      }

      @Override
      public void onActivityStopped(Activity activity) {
        // Reaching 0 means no activity is visible, as after pressing Home, so IS_BACK=true is
        // broadcast. An activity recreated on a configuration change stops before its replacement
        // starts, so the count passes through 0 and both broadcasts are sent.
        mCount--;
        if (mCount == 0) {
          LogUtil.d(TAG, "onActivityStopped");
          Intent intent = new Intent();
          intent.putExtra(IS_BACK, true);
          intent.setAction(BACKSTAGE_BROADCAST);
          MainApplication.this.sendBroadcast(intent);
        }
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {

      }
    });
  }

  /**
   * Account values are plain entries in the account file, and each getter returns an empty string
   * when nothing is stored.
   */
  public static String getUserName() {
    return accountSharedPreferences.getString(USER_NAME, "");
  }

  public static void setUserName(String userName) {
    SharedPreferences.Editor editor = accountSharedPreferences.edit();
    editor.putString(USER_NAME, userName);
    editor.apply();
  }

  public static String getPassword() {
    return accountSharedPreferences.getString(PASSWORD, "");
  }

  public static void setPassword(String password) {
    SharedPreferences.Editor editor = accountSharedPreferences.edit();
    editor.putString(PASSWORD, password);
    editor.apply();
  }

  public static String getToken() {
    return accountSharedPreferences.getString(TOKEN, "");
  }

  public static void setToken(String token) {
    SharedPreferences.Editor editor = accountSharedPreferences.edit();
    editor.putString(TOKEN, token);
    editor.apply();
  }

  public static boolean isIsLogin() {
    return accountSharedPreferences.getBoolean(ISLOGIN, false);
  }

  public static void setIsLogin(boolean isLogin) {
    SharedPreferences.Editor editor = accountSharedPreferences.edit();
    editor.putBoolean(ISLOGIN, isLogin);
    editor.apply();
  }

  /**
   * Raw current-device JSON. getBackupInfoKey parses it, so saving a different device changes
   * which backup settings the backup accessors read and write.
   */
  public static String getCurrentDev() {
    return deviceSharedPreferences.getString(CURRENT_DEV_MSG, "");
  }

  /**
   * commit writes synchronously and returns whether the write succeeded, so the new device is on
   * disk before this method returns and the caller can check the result.
   */
  public static boolean saveCurrentDev(String currentDevJson) {
    SharedPreferences.Editor editor = deviceSharedPreferences.edit();
    editor.putString(CURRENT_DEV_MSG, currentDevJson);
    return editor.commit();
  }

  public static String getOtherDev() {
    return deviceSharedPreferences.getString(OTHER_DEV_MSG, "");
  }

  /**
   * Stored under its own key in the same device file, alongside the current device.
   */
  public static boolean saveOtherDev(String otherDevJson) {
    SharedPreferences.Editor editor = deviceSharedPreferences.edit();
    editor.putString(OTHER_DEV_MSG, otherDevJson);
    return editor.commit();
  }

  public static String getLastDevsStatus() {
    return deviceSharedPreferences.getString(LAST_DEV_LIST_STATUS, "");
  }

  /**
   * Also committed synchronously, with the success flag returned to the caller.
   */
  public static boolean saveLastDevsStatus(String lastDevsStatus) {
    SharedPreferences.Editor editor = deviceSharedPreferences.edit();
    editor.putString(LAST_DEV_LIST_STATUS, lastDevsStatus);
    return editor.commit();
  }
}
