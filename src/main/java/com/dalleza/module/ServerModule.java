/*
 * Keeps track of paired NAS devices for React Native: one current device and a list of others,
 * each stored as JSON through MainApplication. For the current device, a 30 s timer probes an HTTP
 * detect endpoint at lan_ip, then wan_ip, then domain. When every address fails it starts a UDP
 * broadcast search. The URL it settles on goes to JS as "ipChange" events and to
 * MainApplication.setCurrentServiceUrl. Other devices are probed in sequence every 2 minutes;
 * their online state is kept in otherDevs and saved as the last status. JS calls add, delete and
 * switch devices and run UDP searches, and isAddOrSwitch makes in-flight probe results be ignored
 * while the stored lists are rewritten.
 */
package com.dalleza.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.dalleza.MainApplication;
import com.dalleza.TimerTool;
import com.dalleza.UDPBroadcast;
import com.dalleza.bean.DevBean;
import com.dalleza.bean.UdpBean;
import com.dalleza.http.HttpUrl;
import com.dalleza.http.OnResponseListener;
import com.dalleza.http.ReHttp;
import com.dalleza.utils.LogUtil;
import com.dalleza.utils.NetUtil;
import com.dalleza.utils.StringUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ServerModule extends ReactContextBaseJavaModule {
    /**
     * NOTICE_TYPE is the extra key on intents sent with SERVER_MODULE_BROADCAST; SWITCH_NOTICE is
     * sent after a successful selectDev and DETECT_NOTICE after each successful probe of the
     * current device.
     */
    public static final String SWITCH_NOTICE = "switch_notice";
    public static final String NOTICE_TYPE = "broadcast_type";
    private static final String TAG = "ServerModule";

    /**
     * Values of the "type" field in ipChange events and in the getUrl result: "0" comes with a
     * usable URL, "1" with the text "error".
     */
    private static final String SUCCESS = "0";
    private static final String ERROR = "1";

    /**
     * Which address the current probe is using, held in currentIpType; onDetectFailed advances
     * LAN_IP to WAN_IP to DOMAIN in that order.
     */
    private static final String WAN_IP = "wan_ip";
    private static final String LAN_IP = "lan_ip";
    private static final String DOMAIN = "domain";

    //检测当前设备时的广播
    private static final String DETECT_BROADCAST = "DETECT_BROADCAST";
    //rn广播
    private static final String RN_BROADCAST = "RN_BROADCAST";

    //检测新设备是否在线
    public static final String DETECT_NOTICE = "detect_notice";
    /**
     * Action string of every intent sent by sendBroadcastToBackupModule.
     */
    public static final String SERVER_MODULE_BROADCAST = "20";

    private Gson gson = new Gson();

    /**
     * Set by startBroadcast and invoked only when the RN search timer fires: devCallback with
     * "stop" if devices were found, messageCallback with "No dev" otherwise.
     */
    private Callback devCallback;
    private Callback messageCallback;
    /**
     * Base URL of the current probe, written by buildUrlDetectServer and onDetectFailed; the
     * response callbacks in detectServer read this field, not the URL of their own request, when
     * they publish a result.
     */
    private String serviceUrl = "";
    /**
     * Devices heard during the running UDP search, emptied at each startUdp; repeats are skipped
     * with contains, so UdpBean equality decides what counts as the same device.
     */
    private List<UdpBean> udpBeans = new ArrayList<>();
    /**
     * Status entries of the non-current devices, in the order getDevList returns them after the
     * current one; the timer in detectOtherDevs updates their url and online fields in place.
     */
    private List<DevBean> otherDevs = new CopyOnWriteArrayList<>();
    private UDPBroadcast udpBroadcast;
    /**
     * Consecutive failed probes at serviceUrl; reaching 2 hands over to onDetectFailed, which
     * resets it to 0.
     */
    private int detectNum = 0;
    private String currentIpType = "";
    /**
     * "" while no search runs; DETECT_BROADCAST or RN_BROADCAST during one. onDetectFailed starts
     * a fallback search only while it is "", and startDetectServer sets it back to "".
     */
    private String broadcastType = "";

    /**
     * detectCurrentDev repeats every 30 s, detectOtherDev every 2 min, rnBroadcastTimer ends a JS
     * search after 6.05 s, and sendTimer spaces UDP probes 2 s apart.
     */
    private TimerTool detectCurrentDev = new TimerTool();
    private TimerTool detectOtherDev = new TimerTool();
    private TimerTool rnBroadcastTimer = new TimerTool();
    private TimerTool sendTimer = new TimerTool();

    /**
     * Promise of a pending detectOnce call; promiseOnce(...) resolves it and sets it back to null.
     */
    private Promise promiseOnce = null;
    /**
     * Whether the last connected event was Wi-Fi, so repeated Wi-Fi connectivity broadcasts
     * trigger only one direct probe.
     */
    private boolean isWifi = false;
    /**
     * Skips the first connected event, which CONNECTIVITY_ACTION delivers as soon as the receiver
     * is registered.
     */
    private boolean isFirst = true;
    /**
     * True while a JS-started search runs; it blocks a second startUdp from startBroadcast, the
     * fallback search in onDetectFailed and the restart in onDetectBroadcast.
     */
    private boolean isRNBroadcast = false;
    /**
     * UDP probes sent in the running search, capped at 3 by sendMessage and reset to 0 when a
     * search ends or is stopped.
     */
    private int sendCount = 0;
    /**
     * Raised by addDev and selectDev while stored device lists are rewritten; probe callbacks and
     * the other-device loop return early while it is true.
     */
    private boolean isAddOrSwitch = false;

    /**
     * Registers both receivers, which onCatalystInstanceDestroy unregisters, then rebuilds
     * otherDevs from stored JSON and starts the probe timers.
     */
    public ServerModule(ReactApplicationContext context) {
        super(context);
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainApplication.BACKSTAGE_BROADCAST);
        getReactApplicationContext().registerReceiver(backstageReceiver, intentFilter);

        IntentFilter wifiChangedFilter = new IntentFilter();
        wifiChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getReactApplicationContext().registerReceiver(wifiChangedReceiver, wifiChangedFilter);

        // A null result from Gson here means nothing usable is stored for that key.
        UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
        List<UdpBean> currentOtherDevs = gson.fromJson(MainApplication.getOtherDev(), new TypeToken<List<UdpBean>>(){}.getType());
        List<DevBean> lastDevsStatus = gson.fromJson(MainApplication.getLastDevsStatus(), new TypeToken<List<DevBean>>(){}.getType());

        LogUtil.d(TAG, "currentDev:" + MainApplication.getCurrentDev());
        LogUtil.d(TAG, "currentOtherDevs:" + MainApplication.getOtherDev());
        LogUtil.d(TAG, "lastDevsStatus:" + MainApplication.getLastDevsStatus());

        // When the saved status list begins with the current device, its last URL is restored so
        // getUrl and getDevList answer before the first probe; that entry is then removed so only
        // other devices are matched below.
        if(currentDev != null && lastDevsStatus != null && currentDev.getDev_info().getDevid().equals(lastDevsStatus.get(0).getDevId())) {
            MainApplication.setCurrentServiceUrl(lastDevsStatus.get(0).getUrl());
            lastDevsStatus.remove(0);
        }

        //初始化其他设备
        if(currentOtherDevs != null && currentOtherDevs.size() > 0) {
            for(UdpBean udpBean : currentOtherDevs) {
                if(lastDevsStatus != null && lastDevsStatus.size() > 0) {
                    for(DevBean devBean : lastDevsStatus) {
                        if(udpBean.getDev_info().getDevid().equals(devBean.getDevId())) {
                            otherDevs.add(devBean);
                        }
                    }
                } else {
                    DevBean devBean = new DevBean();
                    devBean.setDevId(udpBean.getDev_info().getDevid());
                    devBean.setDesc(udpBean.getDev_info().getDesc());
                    devBean.setDevtype(udpBean.getDev_info().getDevtype());
                    devBean.setUrl("");
                    devBean.setOnline(false);
                    otherDevs.add(devBean);
                }
            }
            // Starts the 2-minute timer, which first runs with no delay.
            detectOtherDevs(currentOtherDevs);
        }

        //探测服务
        if(currentDev != null) {
            startDetectServer(currentDev);
        }
    }

    /**
     * The callback gets false with no foreground activity, true once the Wi-Fi settings screen is
     * started, or the exception message if starting it throws.
     */
    @ReactMethod
    public void openNetworkSettings(Callback callback) {
        Activity currentActivity = getCurrentActivity();

        if (currentActivity == null) {
            callback.invoke(false);
            return;
        }

        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            currentActivity.startActivity(intent);
            callback.invoke(true);
        } catch (Exception e) {
            callback.invoke(e.getMessage());
        }
    }

    @Override
    public String getName() {
        return "ServerModule";
    }

    /**
     * The bridge is torn down (a reload): this instance stops listening and detecting, as a new one
     * takes over.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        getReactApplicationContext().unregisterReceiver(backstageReceiver);
        getReactApplicationContext().unregisterReceiver(wifiChangedReceiver);
        detectCurrentDev.exit();
        detectOtherDev.exit();
    }

    @Override
    public Map<String, Object> getConstants(){
        Map<String, Object> constants = new HashMap<>();
        constants.put(RN_BROADCAST,RN_BROADCAST);
        return constants;
    }

    /**
     * @param broadcastType     目前有两种值，一种是"DETECT_BROADCAST"，一种是"RN_BROADCAST"
     * @param devCallback       搜索结束的callback
     * @param messageCallback   信息状态的callback，参数为没有搜索到设备或者未连接wifi的提示
     */
    @ReactMethod
    public void startBroadcast(String broadcastType, Callback devCallback, Callback messageCallback) {
        // Type and callbacks are replaced even when a search is already running; that search keeps
        // its socket and timer but ends through the new callbacks and filters with the new type.
        this.broadcastType = broadcastType;
        this.devCallback = devCallback;
        this.messageCallback = messageCallback;
        //如果有wifi连接
        if(NetUtil.getInstance(getReactApplicationContext()).isWifi()) {
            if(!isRNBroadcast) {
                startUdp();
            }
            isRNBroadcast = true;
        } else {
            messageCallback.invoke("未连接wifi");
        }
    }

    /**
     * 终止RN的广播
     */
    @ReactMethod
    public void stopBroadcast() {
        // Cancels the end-of-search and resend timers and closes the socket; sendCount and
        // isRNBroadcast are reset so the next startBroadcast sends three fresh probes.
        rnBroadcastTimer.exit();
        sendTimer.exit();
        if (udpBroadcast != null) {
            udpBroadcast.stopUDPSocket();
        }
        sendCount = 0;
        isRNBroadcast = false;
    }

    /**
     * 开始检测
     */
    @ReactMethod
    public void startDetect() {
        // Rereads the stored current device and restarts its 30 s timer; the first probe runs at
        // once.
        UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
        if(currentDev != null) {
            startDetectServer(currentDev);
        }
    }

    /**
     * 保存账户信息
     */
    @ReactMethod
    public void saveAccount(String username, String password, String token) {
        // The stored user name is later used by detectServer to build the detect path.
        LogUtil.d(TAG, "username:" + username);
        MainApplication.setUserName(username);
        MainApplication.setPassword(password);
        MainApplication.setToken(token);
        MainApplication.setIsLogin(true);
    }

    /**
     * 退出登录
     */
    @ReactMethod
    public void signOut() {
        MainApplication.setIsLogin(false);
    }

    /**
     * 主动探测一次：当前设备，也就是NAS设备配对、切换、移除后，需要马上获取到最新的服务状态
     * @param promise   返回url的状态和url地址
     */
    @ReactMethod
    public void detectOnce(Promise promise) {
        // Resolves at once from the stored URL, and promiseOnce(...) clears the field again before
        // this method returns.
        promiseOnce = promise;
        if(MainApplication.getCurrentServiceUrl().equals("")) {
            promiseOnce(false, "");
        } else {
            promiseOnce(true, MainApplication.getCurrentServiceUrl());
        }
    }

    /**
     * 直接获取IP状态
     * @param promise   返回url的状态和url地址
     */
    @ReactMethod
    public void getUrl(Promise promise) {
        // Same type/newIp shape as the ipChange event, so JS can handle both results alike.
        WritableMap writableMap = Arguments.createMap();
        if(MainApplication.getCurrentServiceUrl().equals("")) {
            writableMap.putString("type", "1");
            writableMap.putString("newIp", "error");
        } else {
            writableMap.putString("type", "0");
            writableMap.putString("newIp", MainApplication.getCurrentServiceUrl());
        }
        promise.resolve(writableMap);
    }

    /**
     * 添加设备到列表
     * @param devsJson  搜索到的设备
     * @param promise   返回是否添加成功
     */
    @ReactMethod
    public void addDev(String devsJson, Promise promise) {
        // With no current device, the first new device becomes current and the rest join the
        // stored other list, skipping ones already in it. Example: no current device, devsJson [A,
        // B], none stored: A is saved as current, [B] as others, an offline entry for B joins
        // otherDevs, the promise resolves true, then A and [B] are probed.
        isAddOrSwitch = true;
        UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
        List<UdpBean> currentOtherDevs = gson.fromJson(MainApplication.getOtherDev(), new TypeToken<List<UdpBean>>(){}.getType());
        List<UdpBean> newDevs = gson.fromJson(devsJson, new TypeToken<List<UdpBean>>(){}.getType());
        List<UdpBean> newOtherDevs = new ArrayList<>();
        try {
            //当前的备份设备为空的话就配对设备成为备份设备
            if(currentDev == null && newDevs != null && newDevs.size() > 0) {
                // saveCurrentDev reports success; a failed save aborts before anything else is
                // written.
                if(MainApplication.saveCurrentDev(gson.toJson(newDevs.get(0)))) {
                    newDevs.remove(0);
                } else {
                    promise.resolve(false);
                    isAddOrSwitch = false;
                    return;
                }
            }

            //当前的设备
            if(currentOtherDevs != null && currentOtherDevs.size() > 0) {
                newOtherDevs.addAll(currentOtherDevs);
            }
            if(newDevs != null && newDevs.size() > 0) {
                // The other-device timer stops here and is started again at the end with the
                // merged list.
                detectOtherDev.exit();
                for(UdpBean udpBean : newDevs) {
                    if(!newOtherDevs.contains(udpBean)) {
                        newOtherDevs.add(udpBean);
                    }
                }
            }

            //添加新配对的其他设备
            if(!MainApplication.saveOtherDev(gson.toJson(newOtherDevs))) {
                // Undoes the current device written above, so a failed add leaves both stored
                // values as they were.
                if(currentDev == null) {
                    MainApplication.saveCurrentDev("");
                }
                promise.resolve(false);
                isAddOrSwitch = false;
                return;
            }

            //otherDevs设备更新，维护探测状态的列表组
            if(newDevs != null && newDevs.size() > 0) {
                for(UdpBean udpBean : newDevs) {
                    // Only devices not in the previously stored list get new entries, so devices
                    // already known keep their last url and online state.
                    if((currentOtherDevs == null || !currentOtherDevs.contains(udpBean))) {
                        DevBean devBean = new DevBean();
                        devBean.setDevId(udpBean.getDev_info().getDevid());
                        devBean.setDesc(udpBean.getDev_info().getDesc());
                        devBean.setDevtype(udpBean.getDev_info().getDevtype());
                        devBean.setUrl("");
                        devBean.setOnline(false);
                        otherDevs.add(devBean);
                    }
                }
            }

            // The promise resolves and the flag drops before probing restarts, so the first probe
            // results are not ignored.
            promise.resolve(true);

            isAddOrSwitch = false;

            //开始探测
            if(currentDev == null) {
                // Reads back the device saved as current above, not the local currentDev, which is
                // still null.
                UdpBean tempCurrentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
                startDetectServer(tempCurrentDev);
            }
            //只要新配对的设备有更新新配对设备都会探测
            if(newOtherDevs.size() > 0) {
                detectOtherDevs(newOtherDevs);
            }
        } catch (Exception e) {
            // On any exception the previous stored values are written back and the promise
            // resolves false.
            e.printStackTrace();
            if(currentDev == null) {
                MainApplication.saveCurrentDev("");
            }
            MainApplication.saveOtherDev(gson.toJson(currentOtherDevs));
            promise.resolve(false);
            isAddOrSwitch = false;
        }
    }

    /**
     * 获取所有设备
     * @param promise 返回所有设备
     */
    @ReactMethod
    public void getDevList(Promise promise) {
        // Returns a JSON array: the current device first, online exactly when the stored service
        // URL is non-empty, then otherDevs; with no current device the array is empty.
        List<DevBean> devBeans = new ArrayList<>();
        UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
        if(currentDev == null) {
            promise.resolve(gson.toJson(devBeans));
            return;
        }
        DevBean currentDevBean = new DevBean();
        currentDevBean.setDevId(currentDev.getDev_info().getDevid());
        currentDevBean.setDesc(currentDev.getDev_info().getDesc());
        currentDevBean.setDevtype(currentDev.getDev_info().getDevtype());
        currentDevBean.setUrl(MainApplication.getCurrentServiceUrl());
        if (MainApplication.getCurrentServiceUrl().equals("")) {
            currentDevBean.setOnline(false);
        } else {
            currentDevBean.setOnline(true);
        }
        devBeans.add(currentDevBean);
        devBeans.addAll(otherDevs);
        promise.resolve(gson.toJson(devBeans));
    }

    /**
     * 删除当前备份设备
     * @param promise 返回是否删除成功
     */
    @ReactMethod
    public void deleteCurrentDev(Promise promise) {
        // The current timer stops before the stored device is cleared; other devices are not
        // promoted, and the service URL is cleared only when the save succeeds.
        detectCurrentDev.exit();
        if(MainApplication.saveCurrentDev("")) {
            MainApplication.setCurrentServiceUrl("");
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    /**
     * 删除指定设备
     * @param devId   指定的设备id
     * @param promise 返回是否删除成功
     */
    @ReactMethod
    public void deleteDev(String devId, Promise promise) {
        // The last stored device whose devid matches is removed; if none matches, the list is
        // saved unchanged and the promise still resolves true.
        List<UdpBean> currentOtherDevs = gson.fromJson(MainApplication.getOtherDev(), new TypeToken<List<UdpBean>>(){}.getType());
        try {
            if(currentOtherDevs != null && currentOtherDevs.size() > 0) {
                UdpBean oldDev = null;
                for(UdpBean udpBean : currentOtherDevs) {
                    if(udpBean.getDev_info().getDevid().equals(devId)) {
                        oldDev = udpBean;
                    }
                }
                if(oldDev != null) {
                    currentOtherDevs.remove(oldDev);
                }
                if(MainApplication.saveOtherDev(gson.toJson(currentOtherDevs))) {
                    DevBean devBean = new DevBean();
                    devBean.setDevId(devId);
                    // The lookup DevBean carries only devId, so this removal succeeds only if
                    // DevBean equality compares devId alone.
                    otherDevs.remove(devBean);
                    // The running other-device timer still holds the old list, but it updates only
                    // entries found in otherDevs, so the removed device does not come back there.
                    promise.resolve(true);
                } else {
                    promise.resolve(false);
                }
            } else {
                // Resolves false when nothing is stored as other devices.
                promise.resolve(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.resolve(false);
        }
    }

    /**
     * 切换设备
     * @param devId    切换到哪一台设备
     * @param userName 配对当前设备的用户
     * @param promise  返回是否切换成功
     */
    @ReactMethod
    public void selectDev(String devId, String userName, Promise promise) {
        // Swaps the chosen other device with the current one after stopping both timers. Example:
        // current A at URL uA, others [B, C], select B: stored current becomes B, others become
        // [A, C], otherDevs loses B's entry and gains A with uA at index 0, and the service URL
        // becomes B's last seen URL.
        LogUtil.i(TAG, "selectDev devId：" + devId);
        isAddOrSwitch = true;
        detectCurrentDev.exit();
        detectOtherDev.exit();
        MainApplication.setUserName(userName);

        UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
        List<UdpBean> currentOtherDevs = gson.fromJson(MainApplication.getOtherDev(), new TypeToken<List<UdpBean>>(){}.getType());
        List<UdpBean> newOtherDevs = new ArrayList<>();

        try {
            UdpBean newCurrentDev = null;
            for(UdpBean udpBean : currentOtherDevs) {
                if(udpBean.getDev_info().getDevid().equals(devId)) {
                    newCurrentDev = udpBean;
                }
            }
            // Each failure path below resolves false and restarts both timers with the data that
            // was stored before the call.
            if(newCurrentDev == null || currentDev == null){
                promise.resolve(false);
                LogUtil.i(TAG, "selectDev failed--1");
                isAddOrSwitch = false;
                startDetectServer(currentDev);
                detectOtherDevs(currentOtherDevs);
                return;
            }
            // The old current device goes first, then all stored others, then the chosen one is
            // removed; for others [B, C] and current A this yields [A, C].
            newOtherDevs.add(currentDev);
            newOtherDevs.addAll(currentOtherDevs);
            newOtherDevs.remove(newCurrentDev);

            LogUtil.i(TAG, "selectDev newCurrentDev：" + gson.toJson(newCurrentDev));
            LogUtil.i(TAG, "selectDev newOtherDevs：" + gson.toJson(newOtherDevs));

            if(!MainApplication.saveCurrentDev(gson.toJson(newCurrentDev))) {
                isAddOrSwitch = false;
                startDetectServer(currentDev);
                detectOtherDevs(currentOtherDevs);
                promise.resolve(false);
                LogUtil.i(TAG, "selectDev failed--2");
                return;
            }

            if(!MainApplication.saveOtherDev(gson.toJson(newOtherDevs))) {
                // Restores the old current device, so a failed save of the other list leaves both
                // stored values unchanged.
                MainApplication.saveCurrentDev(gson.toJson(currentDev));
                isAddOrSwitch = false;
                startDetectServer(currentDev);
                detectOtherDevs(currentOtherDevs);
                promise.resolve(false);
                LogUtil.i(TAG, "selectDev failed--3");
                return;
            }

            // If no status entry matches devId, oldDev stays a blank DevBean and its URL is still
            // used below.
            DevBean oldDev = new DevBean();
            for(DevBean devBean: otherDevs) {
                if(devBean.getDevId().equals(devId)) {
                    oldDev = devBean;
                }
            }
            otherDevs.remove(oldDev);
            DevBean newDev = new DevBean();
            newDev.setDevId(currentDev.getDev_info().getDevid());
            newDev.setDesc(currentDev.getDev_info().getDesc());
            newDev.setDevtype(currentDev.getDev_info().getDevtype());
            // Built before the service URL is replaced, so the old current device keeps the URL it
            // was reachable at.
            newDev.setUrl(MainApplication.getCurrentServiceUrl());
            if (MainApplication.getCurrentServiceUrl().equals("")) {
                newDev.setOnline(false);
            } else {
                newDev.setOnline(true);
            }
            otherDevs.add(0, newDev);
            // The new current device starts with the address the other-device timer last found for
            // it, until its own probe reports.
            MainApplication.setCurrentServiceUrl(oldDev.getUrl());

            isAddOrSwitch = false;
            startDetectServer(newCurrentDev);
            detectOtherDevs(newOtherDevs);
            LogUtil.i(TAG, "selectDev otherDevs:" + gson.toJson(otherDevs));
            promise.resolve(true);

            // Sent only after the promise resolves, and only on a successful switch.
            sendBroadcastToBackupModule(NOTICE_TYPE, SWITCH_NOTICE);
        } catch (Exception e) {
            e.printStackTrace();
            startDetectServer(currentDev);
            detectOtherDevs(currentOtherDevs);
            isAddOrSwitch = false;
            promise.resolve(false);
        }
    }

    /**
     * 获取当前设备信息
     * @param promise 返回当前设备数据
     */
    @ReactMethod
    public void getCurrentDevMsg(Promise promise) {
        // Resolves with the raw stored JSON string, not a parsed map.
        promise.resolve(MainApplication.getCurrentDev());
    }

    /**
     * 设置设备备注
     * @param devId       指定设备
     * @param description 新的备注
     * @param promise     返回是否更新成功
     */
    @ReactMethod
    public void setDevDescirption(String devId, String description, Promise promise) {
        try {
            UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
            // Only the current device can be renamed, and the stored devid is upper-cased before
            // comparing, so a devId that is not upper case resolves false; a missing current
            // device throws and also resolves false.
            if(currentDev.getDev_info().getDevid().toUpperCase().equals(devId)) {
                currentDev.getDev_info().setDesc(description);
                if(MainApplication.saveCurrentDev(gson.toJson(currentDev))) {
                    promise.resolve(true);
                } else {
                    promise.resolve(false);
                }
            } else {
                promise.resolve(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.resolve(false);
        }
    }

    /**
     * 接收前后台切换的广播，进入后台时停止探测，回到前台时重新探测
     */
    private BroadcastReceiver backstageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "onReceive: ServerModule");
            // A broadcast without the IS_BACK extra counts as returning to the foreground.
            boolean isBack = intent.getBooleanExtra(MainApplication.IS_BACK, false);
            LogUtil.d(TAG, "isBack:" + isBack);
            if (isBack) {
                detectCurrentDev.exit();
                detectOtherDev.exit();
            } else {
                //判断设备是否有在online状态
                UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev() , UdpBean.class);
                if(currentDev != null) {
                    startDetectServer(currentDev);
                }
                List<UdpBean> currentOtherDevs = gson.fromJson(MainApplication.getOtherDev(), new TypeToken<List<UdpBean>>(){}.getType());
                if(currentOtherDevs != null && currentOtherDevs.size() > 0) {
                    detectOtherDevs(currentOtherDevs);
                }
            }
        }
    };

    /**
     * 网络变化状态接收器，网络变化后自动探测当前设备的服务url
     */
    private BroadcastReceiver wifiChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev() , UdpBean.class);
                    // Skips the first connected event and any event while no current device is
                    // stored.
                    if(currentDev == null || isFirst) {
                        isFirst = false;
                        return;
                    }
                    // A switch to Wi-Fi probes once; every connected mobile event probes.
                    // buildUrlDetectServer runs outside the 30 s timer, so the timer keeps its own
                    // schedule.
                    if(!isWifi && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        LogUtil.d(TAG, "当前WiFi连接可用 ");
                        buildUrlDetectServer(currentDev);
                        isWifi = true;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        LogUtil.d(TAG, "当前移动网络连接可用 ");
                        buildUrlDetectServer(currentDev);
                        isWifi = false;
                    }
                } else {
                    LogUtil.d(TAG, "当前没有网络连接");
                    isWifi = false;
                }
            } else {
                LogUtil.d(TAG, "当前没有网络连接");
                isWifi = false;
            }
        }
    };

    /**
     * 开始发送udp广播，并且根据不同的类型来进行回调
     */
    private void startUdp() {
        // Clears earlier results and installs a receive callback before the first probe is sent,
        // so early replies are not missed.
        udpBeans.clear();
        udpBroadcast = UDPBroadcast.getUdpBuild();
        udpBroadcast.setUdpReceiveCallback(new UDPBroadcast.OnUDPReceiveCallbackBlock() {
            @Override
            public void OnParserComplete(DatagramPacket revPacket) {
                // Packets from this phone's own IP address, such as its own probe, are ignored.
                if(!NetUtil.getInstance(getReactApplicationContext()).getLocalIPAddress().equals(revPacket.getAddress().getHostAddress())) {
                    try {
                        // Only getLength() bytes are decoded, so leftover buffer bytes never reach
                        // the parser.
                        String dataStr = new String(revPacket.getData(), 0, revPacket.getLength());
                        LogUtil.i(TAG, "receiveMessage: " + dataStr);
                        UdpBean udpBean = gson.fromJson(dataStr, UdpBean.class);
                        if (udpBean.getDev_info() != null) {
                            // In an RN search, each new device whose devcate is "NAS" (any case)
                            // is recorded and emitted to JS once as devMsg. In a detect search,
                            // every device is recorded, and an announcement from the current
                            // device replaces its stored JSON so the next probe uses its fresh
                            // addresses.
                            switch (broadcastType) {
                                case RN_BROADCAST:
                                    if (!udpBeans.contains(udpBean)) {
                                        if (udpBean.getDev_info().getDevcate().equalsIgnoreCase("NAS")) {
                                            udpBeans.add(udpBean);
                                            sendDevMsg(gson.toJson(udpBean));
                                        }
                                    }
                                    break;
                                case DETECT_BROADCAST:
                                    if (!udpBeans.contains(udpBean)) {
                                        udpBeans.add(udpBean);
                                    }

                                    UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
                                    if(currentDev.getDev_info().getDevid().equals(udpBean.getDev_info().getDevid())) {
                                        MainApplication.saveCurrentDev(gson.toJson(udpBean));
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // The first probe goes out at once; the branch below then schedules the end of the search
        // for its type.
        sendMessage();

        switch (broadcastType) {
            case RN_BROADCAST:
                onRNBroadcast();
                break;
            case DETECT_BROADCAST:
                onDetectBroadcast();
                break;
        }
    }

    /**
     * 发送udp探测消息，每2s一次，最多发送3次
     */
    private void sendMessage() {
        // With sendCount starting at 0, probes go out at 0 s, 2 s and 4 s; the call at 6 s finds
        // sendCount 3 and neither sends nor reschedules, and the end timers fire at 6.05 s.
        if (sendCount < 3) {
            sendCount++;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("cmd", "ssnp");
                jsonObject.putOpt("data", "nas_detect");
                LogUtil.i(TAG, "sendMessage: " + jsonObject.toString());
                udpBroadcast.sendMessage(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendTimer.putDelay(2000, new TimerTask() {
                @Override
                public void run() {
                    sendMessage();
                }
            });
        }
    }

    /**
     * RN广播发送超时机制，6s后自动结束
     */
    private void onRNBroadcast() {
        // The 6050 ms delay falls just after the last scheduled sendMessage call at 6 s. Either
        // outcome clears isRNBroadcast so startBroadcast can open a new search.
        rnBroadcastTimer.putDelay(6050, new TimerTask() {
            @Override
            public void run() {
                sendCount = 0;
                udpBroadcast.stopUDPSocket();
                if(udpBeans.size() == 0) {
                    LogUtil.d(TAG,"没有搜索到设备");
                    if(messageCallback != null) {
                        messageCallback.invoke("No dev");
                    }
                    isRNBroadcast = false;
                } else {
                    if(devCallback != null) {
                        devCallback.invoke("stop");
                    }
                    isRNBroadcast = false;
                }
            }
        });
    }

    /**
     * 检测广播结束，6s后去检测服务
     */
    private void onDetectBroadcast() {
        // Uses its own local TimerTool, so stopBroadcast cannot cancel it; at 6.05 s the socket
        // closes and, unless a JS search has started, the periodic probe restarts with the stored
        // current device, which the search may have just refreshed.
        TimerTool timer = new TimerTool();
        timer.putDelay(6050, new TimerTask() {
            @Override
            public void run() {
                sendCount = 0;
                udpBroadcast.stopUDPSocket();
                UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
                if(currentDev != null) {
                    if(!isRNBroadcast) {
                        startDetectServer(currentDev);
                    }
                }
            }
        });
    }

    /**
     * 检测设备是否在线
     * @param udpBean 设备对象
     */
    private void detectServer(UdpBean udpBean) {
        // Sends one asynchronous GET to serviceUrl for the stored user and the device's devid.
        // Every answer either publishes serviceUrl, retries the same URL, or hands over to
        // onDetectFailed, and all of them are ignored while isAddOrSwitch is set.
        ReHttp reHttp = new ReHttp();
        LogUtil.d(TAG, "setBaseUrl:" + serviceUrl);
        reHttp.setBaseUrl(serviceUrl);
        reHttp.httpGetData(HttpUrl.getDetectUrl(MainApplication.getUserName(), udpBean.getDev_info().getDevid()), new OnResponseListener() {
            @Override
            public void responseSuccess(String result) {
                if(isAddOrSwitch) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status != 0) {
                        int err_code = jsonObject.getInt("err_code");
                        String info = jsonObject.getString("info");
                        LogUtil.d(TAG, "---errCode:" + err_code + "  ---info:" + info);

                        // Error codes 523 and 539 emit accountDeleted but still take serviceUrl as
                        // reachable, since the device answered.
                        if (err_code == 523 || err_code == 539) {//通知账户被删除
                            accountDeleted(err_code);

                            if(!serviceUrl.equals(MainApplication.getCurrentServiceUrl())) {
                                sendIpChangeEvent(SUCCESS, serviceUrl);
                                MainApplication.setCurrentServiceUrl(serviceUrl);
                            }

                            return;
                        }
                        // For lan or wan, any other error retries the same URL; with detectNum at
                        // 0, the first error makes it 1 and retries, and the second makes it 2 and
                        // calls onDetectFailed. At domain level an error takes serviceUrl as
                        // changed; if it equals the stored URL, execution goes on to the data
                        // check below.
                        if(!currentIpType.equals(DOMAIN)){
                            detectNum++;
                            if (detectNum < 2) {
                                detectServer(udpBean);
                            } else {
                                onDetectFailed();
                            }
                            return;
                        }
                        if(!serviceUrl.equals(MainApplication.getCurrentServiceUrl())) {
                            sendIpChangeEvent(SUCCESS, serviceUrl);
                            MainApplication.setCurrentServiceUrl(serviceUrl);
                            return;
                        }
                    }
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String devid = dataObject.getString("devid");
                    // A different devid means another device answered at this address, which is
                    // handled like a failed request.
                    if (!devid.equals(udpBean.getDev_info().getDevid())) {//判断返回的devid和查询的devid是否一致
                        detectNum++;
                        if (detectNum < 2) {
                            detectServer(udpBean);
                        } else {
                            onDetectFailed();
                        }
                    } else {
                        // A matching devid clears the retry count before the result is applied.
                        detectNum = 0;
                        onDetectSuccess(jsonObject, udpBean);

                        sendBroadcastToBackupModule(NOTICE_TYPE, DETECT_NOTICE);

                        // Set only when a detectOnce promise is still pending at this point.
                        if(promiseOnce != null) {
                            promiseOnce(true, serviceUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void responseFailed() {
                if(isAddOrSwitch) {
                    return;
                }
                UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
                // A failure for a device that is no longer current is dropped, so an old request
                // cannot move the new device's address fallback.
                if(currentDev == null || !currentDev.getDev_info().getDevid().equals(udpBean.getDev_info().getDevid())) {
                    return;
                }
                LogUtil.d(TAG, "responseFailed");

                detectNum++;
                if(detectNum < 2) {
                    detectServer(udpBean);
                } else {
                    onDetectFailed();
                }
            }
        });
    }

    /**
     * 检测设备回调状态回调，获取设备服务的ip和url
     * @param jsonObject detectserver的response体
     * @param udpBean    待检测的设备的信息
     */
    private void onDetectSuccess(JSONObject jsonObject, UdpBean udpBean) {
        // Fields default to ""; a missing key stops parsing there, so later fields stay "".
        // Example: with wan_ip missing, domain and desc stay "" and desc is still written below.
        String lan_ip = "";
        String wan_ip = "";
        String domain = "";
        String desc = "";

        try {
            JSONObject data = jsonObject.getJSONObject("data");
            lan_ip = data.getString("lan_ip");
            wan_ip = data.getString("wan_ip");
            domain = data.getString("domain");
            desc = data.getString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
        // Results for a device that is no longer the stored current one are dropped.
        if (currentDev == null || !currentDev.getDev_info().getDevid().equals(udpBean.getDev_info().getDevid())) {
            return;
        }

        currentDev.getDev_info().setDesc(desc);

        // Only valid IPs replace the stored addresses, while any non-empty domain does, so an
        // empty or malformed value never wipes a known address.
        if (StringUtil.isIP(lan_ip)) {
            currentDev.getHost_info().setLan_ip(lan_ip);
        }
        if (StringUtil.isIP(wan_ip)) {
            currentDev.getHost_info().setWan_ip(wan_ip);
        }
        if (!"".equals(domain)) {
            currentDev.getHost_info().setDomain(domain);
        }

        // The refreshed device is not saved while addDev or selectDev rewrites the stored lists.
        if(!isAddOrSwitch) {
            //设备信息保存
            MainApplication.saveCurrentDev(gson.toJson(currentDev));
        }

        // Both branches emit only when serviceUrl differs from the stored URL, so a device
        // answering at the same URL every 30 s sends no event.
        if (MainApplication.getCurrentServiceUrl().equals("")) {
            LogUtil.d(TAG, "sendIpChangeEvent:" + serviceUrl);
            sendIpChangeEvent(SUCCESS, serviceUrl);
            MainApplication.setCurrentServiceUrl(serviceUrl);
        } else {
            if (!MainApplication.getCurrentServiceUrl().equals(serviceUrl)) {
                LogUtil.d(TAG, "sendIpChangeEvent:" + serviceUrl);
                sendIpChangeEvent(SUCCESS, serviceUrl);
                MainApplication.setCurrentServiceUrl(serviceUrl);
            }
        }
    }

    /**
     * 检测设备回调状态回调，无法获取设备服务的ip和url，如果当前备份设备为null，则发送url状态不可用，并且清空当前服务url
     * 否则依次尝试wan_ip、domain，都不可用时重新搜索局域网内的nas设备
     */
    private void onDetectFailed() {
        // Advances through the address types using case fall-through: a missing wan_ip drops into
        // the WAN_IP case and a missing domain into DOMAIN. Example: LAN fails, wan_ip "", domain
        // set: currentIpType becomes WAN_IP then DOMAIN and the domain URL is probed. An empty
        // currentIpType matches no case, so nothing happens.
        detectNum = 0;
        UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
        if(currentDev == null) {
            LogUtil.d(TAG, "sendIpChangeEvent:error");
            sendIpChangeEvent(ERROR, "error");
            MainApplication.setCurrentServiceUrl("");
            return;
        }
        switch (currentIpType) {
            case LAN_IP:
                currentIpType = WAN_IP;
                //wan_ip为空的话直接使用domain
                if(currentDev.getHost_info() != null && !currentDev.getHost_info().getWan_ip().equals("")) {
                    serviceUrl = "http://" + currentDev.getHost_info().getWan_ip() + ":" + currentDev.getServices().getNas().getPort() + "/";
                    detectServer(currentDev);
                    break;
                }
            case WAN_IP:
                currentIpType = DOMAIN;
                //domain为空的话重新搜索设备
                if(currentDev.getHost_info() != null && !currentDev.getHost_info().getDomain().equals("")) {
                    serviceUrl = "http://" + currentDev.getHost_info().getDomain() + ":" + currentDev.getServices().getNas().getPort() + "/";
                    detectServer(currentDev);
                    break;
                }
            case DOMAIN:
                // A fallback search starts only when no search is running, the phone is on Wi-Fi
                // and no JS search is active; the periodic timer is stopped and onDetectBroadcast
                // restarts it after 6.05 s.
                if (broadcastType.equals("") && NetUtil.getInstance(getReactApplicationContext()).isWifi() && !isRNBroadcast) {
                    detectCurrentDev.exit();
                    broadcastType = DETECT_BROADCAST;
                    startUdp();
                }
                LogUtil.d(TAG, "服务不可用");
                // The error event is sent only when a usable URL was stored, so repeated failures
                // do not repeat it.
                if (!MainApplication.getCurrentServiceUrl().equals("")) {
                    sendIpChangeEvent(ERROR, "error");
                    MainApplication.setCurrentServiceUrl("");
                }
                if(promiseOnce != null) {
                    promiseOnce(false, "");
                }
                break;
        }
    }

    /**
     * pormise返回
     * @param state     url状态
     * @param url       ip地址的url
     */
    private void promiseOnce(boolean state, String url) {
        // Clearing the field after resolving lets each detectOnce promise resolve only once.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean("state", state);
        writableMap.putString("url", url);
        promiseOnce.resolve(writableMap);
        promiseOnce = null;
    }

    /**
     * 发送回调到rn告知url的状态
     * @param type      url状态
     * @param newIp     错误码或者是url地址
     */
    private void sendIpChangeEvent(String type, String newIp) {
        // A RuntimeException while reaching the JS emitter is logged and not rethrown, so the
        // probe callback that emits goes on.
        try {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("type", type);
            writableMap.putString("newIp", newIp);
            //发送事件
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("ipChange", writableMap);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送rn广播设备检索
     * @param devJson     设备信息
     */
    private void sendDevMsg(String devJson) {
        // The payload is the device's UdpBean serialized as JSON text.
        try {
            //发送事件
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("devMsg", devJson);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知rn账户错误
     * @param errCode 错误码
     */
    private void accountDeleted(int errCode) {
        try {
            // The error code reaches JS as a number.
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("accountDeleted", errCode);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    //发送广播给BackupModule
    private void sendBroadcastToBackupModule(String key, String value) {
        // An implicit broadcast with action SERVER_MODULE_BROADCAST and a single string extra.
        Intent intent = new Intent();
        intent.setAction(SERVER_MODULE_BROADCAST);
        intent.putExtra(key, value);
        getReactApplicationContext().sendBroadcast(intent);
    }

    /**
     * 定时器，每30s目前备份设备的url状态
     * @param udpBean 当前备份设备的信息
     */
    private void startDetectServer(final UdpBean udpBean) {
        // Marks that no search is running, cancels any earlier schedule and probes at once, then
        // every 30000 ms. The listener keeps this udpBean object, so later changes to the stored
        // JSON reach only the success handler; a null udpBean makes each run do nothing.
        broadcastType = "";
        detectCurrentDev.exit();
        detectCurrentDev.setOnScheduleListener(new TimerTool.OnScheduleListener() {
            @Override
            public void onSchedule() {
                LogUtil.d(TAG, "startDetectServer");
                //优先使用lan_ip
                if(udpBean != null) {
                    buildUrlDetectServer(udpBean);
                }
            }
        });
        detectCurrentDev.startTimer(0, 30000);
    }

    /**
     * 定时器，每2mins探测一次otherdev状态
     * @param currentOtherDevs 待检测的otherdev数据
     */
    private void detectOtherDevs(List<UdpBean> currentOtherDevs) {
        // Each run probes the devices one after another with blocking HTTP calls, updates the
        // matching otherDevs entries, then saves [current, ...otherDevs] as the last status that
        // the constructor reads.
        detectOtherDev.exit();
        detectOtherDev.setOnScheduleListener(new TimerTool.OnScheduleListener() {
            @Override
            public void onSchedule() {
                try {
                    LogUtil.d(TAG, "detectOtherDevs start");
                    for(int i = 0; i < currentOtherDevs.size(); i++) {
                        // A run stops in the middle of the list as soon as an add or switch
                        // starts, and then skips saving the status.
                        if(isAddOrSwitch) {
                            LogUtil.d(TAG, "detectOtherDevs end");
                            return;
                        }
                        UdpBean udpBean = currentOtherDevs.get(i);
                        // An empty detectUrl means no address of this device answered as expected,
                        // so its entry is marked offline.
                        String availableUrl = detectOtherDev(udpBean).get("detectUrl");
                        //更新otherDevs原有组内值
                        for(int j = 0; j < otherDevs.size(); j++) {
                            if(otherDevs.get(j).getDevId().equals(currentOtherDevs.get(i).getDev_info().getDevid())) {
                                if (availableUrl.equals("")) {
                                    otherDevs.get(j).setUrl("");
                                    otherDevs.get(j).setOnline(false);
                                } else {
                                    otherDevs.get(j).setUrl(availableUrl);
                                    otherDevs.get(j).setOnline(true);
                                }
                            }
                        }
                    }
                    LogUtil.d(TAG, "detectOtherDevs end");
                    //保存当前设备和其他设备的状态
                    List<DevBean> devBeans = new ArrayList<>();
                    // With no stored current device this throws, the catch below logs it, and the
                    // status is not saved.
                    UdpBean currentDev = gson.fromJson(MainApplication.getCurrentDev(), UdpBean.class);
                    DevBean currentDevBean = new DevBean();
                    currentDevBean.setDevId(currentDev.getDev_info().getDevid());
                    currentDevBean.setDesc(currentDev.getDev_info().getDesc());
                    currentDevBean.setDevtype(currentDev.getDev_info().getDevtype());
                    currentDevBean.setUrl(MainApplication.getCurrentServiceUrl());
                    if (MainApplication.getCurrentServiceUrl().equals("")) {
                        currentDevBean.setOnline(false);
                    } else {
                        currentDevBean.setOnline(true);
                    }
                    devBeans.add(currentDevBean);
                    devBeans.addAll(otherDevs);
                    MainApplication.saveLastDevsStatus(gson.toJson(devBeans));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        detectOtherDev.startTimer(0, 120000);
    }

    //优先使用lan_ip，wan_ip，domain去检测探测
    private void buildUrlDetectServer(UdpBean udpBean) {
        //优先使用lan_ip
        if (!udpBean.getHost_info().getLan_ip().equals("")
                && NetUtil.getInstance(getReactApplicationContext()).isWifi()) {
            serviceUrl = "http://" + udpBean.getHost_info().getLan_ip() + ":" + udpBean.getServices().getNas().getPort() + "/";
            currentIpType = LAN_IP;
            detectServer(udpBean);
        } else if (!udpBean.getHost_info().getWan_ip().equals("")
                && NetUtil.getInstance(getReactApplicationContext()).isWifi()) {
            serviceUrl = "http://" + udpBean.getHost_info().getWan_ip() + ":" + udpBean.getServices().getNas().getPort() + "/";
            currentIpType = WAN_IP;
            detectServer(udpBean);
        } else if (!udpBean.getHost_info().getDomain().equals("")
                && NetUtil.getInstance(getReactApplicationContext()).isNetworkConnected()) {
            serviceUrl = "http://" + udpBean.getHost_info().getDomain() + ":" + udpBean.getServices().getNas().getPort() + "/";
            currentIpType = DOMAIN;
            detectServer(udpBean);
        } else {
            // With no usable address, JS gets an error event, the stored URL is cleared and a
            // pending detectOnce resolves false.
            LogUtil.d(TAG, "sendIpChangeEvent:error");
            sendIpChangeEvent(ERROR, "error");
            MainApplication.setCurrentServiceUrl("");
            if(promiseOnce != null) {
                promiseOnce(false, "");
            }
        }
    }

    /**
     * 检测other dev的状态
     * detectOtherDev是同步方法，同步返回地址
     *
     * @param udpBean udp数据
     * @return 检测结果，detectUrl为可用的地址，不可用时为空
     */
    private HashMap<String, String> detectOtherDev(UdpBean udpBean) {
        // Tries lan_ip, wan_ip and domain in order and stops at the first result whose detectNext
        // is "false". Example: LAN answers with another devid, so it continues; WAN answers status
        // 0 with the right devid, so the WAN URL is returned.
        HashMap<String, String> detectResult = new HashMap<>();
        try {
            String otherDevUrl;
            //优先使用lan_ip
            if(!udpBean.getHost_info().getLan_ip().equals("")) {
                otherDevUrl = "http://" + udpBean.getHost_info().getLan_ip() + ":" + udpBean.getServices().getNas().getPort() + "/";
                detectResult = getDetectData(otherDevUrl, udpBean, LAN_IP);
                if(detectResult.get("detectNext").equals("false")) {
                    return detectResult;
                }
            }

            if(!udpBean.getHost_info().getWan_ip().equals("")) {
                otherDevUrl = "http://" + udpBean.getHost_info().getWan_ip() + ":" + udpBean.getServices().getNas().getPort() + "/";
                detectResult = getDetectData(otherDevUrl, udpBean, WAN_IP);
                if(detectResult.get("detectNext").equals("false")) {
                    return detectResult;
                }
            }

            if(!udpBean.getHost_info().getDomain().equals("")) {
                otherDevUrl = "http://" + udpBean.getHost_info().getDomain() + ":" + udpBean.getServices().getNas().getPort() + "/";
                detectResult = getDetectData(otherDevUrl, udpBean, DOMAIN);
                if(detectResult.get("detectNext").equals("false")) {
                    return detectResult;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            detectResult.put("detectUrl", "");
            detectResult.put("response", "");
            return detectResult;
        }
        // If every attempt asked to go on, the returned detectUrl is "", whatever URL the last
        // attempt recorded.
        detectResult.put("detectUrl", "");
        detectResult.put("response", "");
        return detectResult;
    }

    /**
     * Sends a blocking GET to the detect path built with an empty user and devid. detectNext is
     * "true" for a wrong devid, status 1 below domain level, no response or any exception;
     * otherwise the URL is returned as reachable, including status 1 at domain level.
     */
    private HashMap<String, String> getDetectData(String otherDevUrl, UdpBean udpBean, String ipType) {
        LogUtil.d(TAG, "otherDevUrl:" + otherDevUrl);
        ReHttp reHttp = new ReHttp();
        HashMap<String, String> detectResult = new HashMap<>();
        String detectNext = "false";
        try {
            reHttp.setBaseUrl(otherDevUrl);
            Response<ResponseBody> response = reHttp.getData(HttpUrl.getDetectUrl("", ""));
            if(response != null) {
                // A null body throws here and is handled by the catch like an unreachable address.
                String result = response.body().string();
                LogUtil.i(TAG, "otherDevUrl result: " + result);
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                if(status == 0) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String devid = dataObject.getString("devid");
                    if (!devid.equals(udpBean.getDev_info().getDevid())) {//判断返回的devid和查询的devid是否一致，不一致就再检索一次
                        detectNext = "true";
                    }
                } else if(status == 1) {
                    if(!ipType.equals(DOMAIN)) {
                        detectNext = "true";
                    }
                }
                detectResult.put("detectUrl", otherDevUrl);
                detectResult.put("response", result);
                detectResult.put("detectNext", detectNext);
                return detectResult;
            }
            detectResult.put("detectUrl", "");
            detectResult.put("response", "");
            detectResult.put("detectNext", "true");
            return detectResult;
        } catch (Exception e) {
            e.printStackTrace();
            detectResult.put("detectUrl", "");
            detectResult.put("response", "");
            detectResult.put("detectNext", "true");
            return detectResult;
        }
    }

}
