/*
 * Bridges device and app utilities to React Native JavaScript: update checks, the launching
 * intent's URI, cache size and clearing, device details and navigation bar height. An update check
 * sends a GET through ReHttp to a base URL; getVersion parses the JSON reply, compares versions
 * with VersionUtil and resolves one map through checkUpdatePromise on its success, error and
 * failure paths. getUpdateDomain first asks the current service for an update domain and falls
 * back to the fixed update server when that is empty or fails. Each React method reports back
 * through a Promise.
 */
package com.dalleza.module;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

import com.dalleza.MainApplication;
import com.dalleza.http.HttpUrl;
import com.dalleza.http.OnResponseListener;
import com.dalleza.http.ReHttp;
import com.dalleza.utils.EquipmentUtil;
import com.dalleza.utils.FileCacheUtil;
import com.dalleza.utils.LogUtil;
import com.dalleza.utils.VersionUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolModule extends ReactContextBaseJavaModule {
    private static final String TAG = ToolModule.class.getSimpleName();
    private ReactApplicationContext reactContext;
    private static final int CHUNK_SIZE = 1024 * 1024;
    /**
     * Status codes sent to JavaScript as strings: "0" a newer version exists, "1" no update, "2"
     * the check failed.
     */
    private static final String FAILED = "2";
    private static final String NO = "1";
    private static final String YES = "0";

    public ToolModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "ToolModule";
    }

    @ReactMethod
    public void checkForUpdate(final Promise promise) {
        // Queries the fixed update server directly, not the domain lookup in getUpdateDomain.
        getVersion(HttpUrl.getCheckVersionServer(), promise);

    }

    @ReactMethod
    public void getVersionName(Promise promise) {
        promise.resolve(VersionUtil.getVersionName(this.reactContext));
    }

    /**
     * Resolves the URI the current activity was launched with, taken from EXTRA_STREAM for a SEND
     * intent and from getData for a VIEW intent; any other action, a missing URI or no activity
     * resolves null. Any exception rejects.
     */
    @ReactMethod
    public void getInitialURL(Promise promise) {
        try {
            Activity activity = getCurrentActivity();
            String initialURL = null;
            if (activity != null) {
                Intent initialIntent = activity.getIntent();

                String action = initialIntent.getAction();
                Uri uri = null;
                if (Intent.ACTION_SEND.equals(action)) {
                    uri = initialIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                } else {
                    uri = initialIntent.getData();
                }
                if ((Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) && uri != null) {
                    initialURL = uri.toString();
                }
            }

            promise.resolve(initialURL);
        } catch (Exception e) {
            promise.reject(new JSApplicationIllegalArgumentException(
                    "Could not get the initial URL : " + e.getMessage()));
        }
    }


    @ReactMethod
    public void getCacheSize(Promise promise) {
        try {
            promise.resolve(FileCacheUtil.getTotalCacheSize(getReactApplicationContext()));
            LogUtil.d(TAG, FileCacheUtil.getTotalCacheSize(getReactApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * Resolves true when clearing finishes and false on any exception, never rejecting.
     */
    @ReactMethod
    public void clearCache(Promise promise) {
        //清除缓存
        try {
            FileCacheUtil.clearAllCache(getReactApplicationContext());
            promise.resolve(true);
        } catch (Exception e) {
            promise.resolve(false);
            e.printStackTrace();
        }

    }

    //更新域名
    private void getUpdateDomain(final Promise promise) {
        if (MainApplication.getCurrentServiceUrl().equals("")) {
            getVersion(HttpUrl.getCheckVersionServer(), promise);
        } else {
            ReHttp httpData = new ReHttp();
            httpData.setBaseUrl(MainApplication.getCurrentServiceUrl());
            httpData.httpGetData(HttpUrl.getDomainUrl(MainApplication.getToken()), new OnResponseListener() {
                @Override
                public void responseSuccess(String data) {


                    JSONObject object;
                    String domain;
                    try {
                        object = new JSONObject(data);
                        int status = object.getInt("status");

                        if (status == 0) {
                            domain = object.getString("data");
                            String updateUrl = "http://" + domain + "/";
                            getVersion(updateUrl, promise);

                        } else {
                            getVersion(HttpUrl.getCheckVersionServer(), promise);
                        }
                    } catch (JSONException e) {
                        getVersion(HttpUrl.getCheckVersionServer(), promise);
                        e.printStackTrace();
                    }
                }

                @Override
                public void responseFailed() {

                    getVersion(HttpUrl.getCheckVersionServer(), promise);
                }
            });
        }
    }

    /**
     * A reply with r equal to 1 must hold a "d" object with a version, which
     * VersionUtil.checkVersion compares with the installed one: -1 gives YES with that object, 0
     * or any other value gives NO. Any other r, or JSON lacking these keys, gives FAILED.
     */
    private void getVersion(final String url, final Promise promise) {
        ReHttp httpData = new ReHttp();
        httpData.setBaseUrl(url);
        httpData.httpGetData(HttpUrl.getCheckVersionUrl(), new OnResponseListener() {
            @Override
            public void responseSuccess(String data) {

                JSONObject object;
                JSONObject dataObject;
                try {
                    object = new JSONObject(data);
                    int r = object.getInt("r");
                    if (r == 1) {
                        dataObject = object.getJSONObject("d");
                        String version = dataObject.getString("version");
                        if (VersionUtil.checkVersion(reactContext, version) == -1) {
                            checkUpdatePromise(YES, dataObject, promise);
                        } else if (VersionUtil.checkVersion(reactContext, version) == 0) {
                            checkUpdatePromise(NO, null, promise);
                        } else {
                            checkUpdatePromise(NO, null, promise);
                        }
                    } else {
                        checkUpdatePromise(FAILED, null, promise);
                    }
                } catch (JSONException e) {
                    checkUpdatePromise(FAILED, null, promise);
                    e.printStackTrace();
                }
            }

            @Override
            public void responseFailed() {
                checkUpdatePromise(FAILED, null, promise);
            }
        });
    }

    /**
     * Builds the map JavaScript gets. Only YES fills url, version and changelog; for NO or FAILED
     * they stay "", "" and an empty array, while currentVersion always holds the installed version
     * name.
     */
    private void checkUpdatePromise(String checkVersion, JSONObject data, Promise promise) {
        WritableMap map = Arguments.createMap();
        WritableArray array = Arguments.createArray();
        String enUrl;
        String zhUrl;
        String url = "";
        String version = "";
        String currentVersion = VersionUtil.getVersionName(reactContext);
        String language = EquipmentUtil.getSystemLanguage();
        if (checkVersion.equals(YES)) {
            try {
                zhUrl = data.getString("zh_url");
                enUrl = data.getString("en_url");
                version = data.getString("version");
                JSONObject object = data.getJSONObject("changelog");
                JSONArray jsonArray;
                // A "zh" system language picks zh_url and changelog.zh, anything else the en ones;
                // an empty URL falls back to the fixed download link.
                if (language.equals("zh")) {
                    url = zhUrl.isEmpty() ? HttpUrl.getUpdateUrl() : zhUrl;
                    jsonArray = object.getJSONArray("zh");
                } else {
                    url = enUrl.isEmpty() ? HttpUrl.getUpdateUrl() : enUrl;
                    jsonArray = object.getJSONArray("en");
                }
                LogUtil.d(TAG, "updateUrl: " + url + "jsonArray: " + jsonArray);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++)
                        try {
                            array.pushString(jsonArray.getString(i));
                        } catch (JSONException e) {
                            // A bad entry is skipped; the rest of the changelog is still added.
                            e.printStackTrace();
                        }
                }
            } catch (JSONException e) {
                // A missing key stops the filling but the map is still resolved with fields read
                // so far; e.g. no changelog leaves url "" while version is set.
                e.printStackTrace();
            }

        }

        map.putString("status", checkVersion);
        map.putString("url", url);
        map.putString("version", version);
        map.putArray("changelog", array);
        map.putString("currentVersion", currentVersion);

        promise.resolve(map);
    }

    /**
     * Resolves a map holding only the given status string.
     */
    private void uploadChunkPromise(String status, Promise promise) {
        WritableMap map = Arguments.createMap();
        map.putString("status", status);
        promise.resolve(map);

    }

    /**
     * Resolves the EquipmentUtil strings for language, system version, model, device, brand,
     * deviceBoand and manufacturer under the keys shown.
     */
    @ReactMethod
    public void equipmentInfo(Promise promise) {
        WritableMap map = Arguments.createMap();
        map.putString("language", EquipmentUtil.getSystemLanguage());
        map.putString("sysVersion", EquipmentUtil.getSystemVersion());
        map.putString("phoneModel", EquipmentUtil.getSystemModel());
        map.putString("deviceName", EquipmentUtil.getSystemDevice());
        map.putString("deviceBrand", EquipmentUtil.getDeviceBrand());
        map.putString("deviceBoand", EquipmentUtil.getDeviceBoand());
        map.putString("deviceManufacturer", EquipmentUtil.getDeviceManufacturer());
        promise.resolve(map);
    }


    /**
     * Resolves the navigation bar height in pixels from the platform dimen navigation_bar_height,
     * read only when that resource exists and the global setting force_fsg_nav_bar is 0 or absent;
     * otherwise it resolves 0.
     */
    @ReactMethod
    public void getNavigationBarHeight(Promise promise) {
        Resources resources = reactContext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        boolean hasNavigationBar = false;
        int hasNavBar = Settings.Global.getInt(reactContext.getContentResolver(), "force_fsg_nav_bar", 0);
        if (hasNavBar == 0) {
            hasNavigationBar = true;
        } else {
            hasNavigationBar = false;
        }
        int height = 0;
        if (resourceId > 0 && hasNavigationBar) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        LogUtil.d(TAG, "bottom height： " + height);
        promise.resolve(height);
    }

}
