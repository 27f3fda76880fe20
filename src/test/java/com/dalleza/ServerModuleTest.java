package com.dalleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.dalleza.example.JsHost;
import com.dalleza.module.ServerModule;

import java.nio.file.Files;
import java.util.List;

import nas.NasServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import update.UpdateServer;

/** Discovery, pairing, device list, detection, account, switching, removal, settings. */
public class ServerModuleTest extends Harness {

    @Test
    public void discoverySendsEachNasThenStops() throws Exception {
        // The broadcast goes out only after startNas, so the devMsg events checked below can name
        // both DEV1 and DEV2.
        startNas();
        // startBroadcast takes one JS array argument and answers through two callbacks: index 0
        // carries the stop reply, index 1 the failure text.
        List<JsHost.Reply> callbacks = host.call("ServerModule", "startBroadcast", new JSONArray("[\"RN_BROADCAST\"]"));
        assertEquals("[stop]", callbacks.get(0).await(10).toString());
        assertTrue(awaitEvent("devMsg").contains(DEV1));
        // Matching on the DEV2 prefix picks that device's own devMsg event out of those sent, and
        // its port must be PORT2, as a string.
        assertTrue(awaitEvent("devMsg {\"dev_info\":{\"devid\":\"" + DEV2).contains("\"port\":\"" + PORT2));
    }

    @Test
    public void discoveryWithoutAnswerOrWifiSaysSo() throws Exception {
        List<JsHost.Reply> callbacks = host.call("ServerModule", "startBroadcast", new JSONArray("[\"RN_BROADCAST\"]"));
        // With no NAS started nothing answers, so the second callback gets the no-device text
        // within ten seconds.
        assertEquals("[No dev]", callbacks.get(1).await(10).toString());
        // With wifi off the same call fails at once, so a one-second wait is enough for the second
        // callback.
        host.wifi(false);
        callbacks = host.call("ServerModule", "startBroadcast", new JSONArray("[\"RN_BROADCAST\"]"));
        assertEquals("[未连接wifi]", callbacks.get(1).await(1).toString());
    }

    @Test
    public void pairingMakesTheFirstCurrentAndListsAllOnline() throws Exception {
        startNas();
        pairBoth();
        // Of the two paired devices DEV1 is current, read from dev_info.devid in the
        // getCurrentDevMsg JSON.
        assertEquals(DEV1, new JSONObject((String) host.promise("ServerModule", "getCurrentDevMsg").await(1))
                .getJSONObject("dev_info").getString("devid"));
        // The second device's online flag may not be true yet when pairing returns, so waitFor
        // polls for up to ten seconds. A JSON error inside the poll becomes an AssertionError, so
        // it fails the test instead of counting as false.
        assertTrue(host.waitFor(() -> {
            try {
                JSONArray list = new JSONArray((String) host.promise("ServerModule", "getDevList").await(1));
                return list.length() == 2 && list.getJSONObject(1).getBoolean("online");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10));
        JSONArray list = new JSONArray((String) host.promise("ServerModule", "getDevList").await(1));
        // The current device comes first in the list, its url built from the loopback address,
        // PORT1 and a trailing slash.
        assertEquals("http://127.0.0.1:" + PORT1 + "/", list.getJSONObject(0).getString("url"));
        assertEquals(DEV2, list.getJSONObject(1).getString("devId"));
        // The slashes come out escaped because org.json writes them as \/ in JSON text.
        assertEquals("{\"state\":true,\"url\":\"http:\\/\\/127.0.0.1:" + PORT1 + "\\/\"}",
                host.promise("ServerModule", "detectOnce").await(1).toString());
    }

    @Test
    public void detectionTriesLanThenWanThenDomain() throws Exception {
        startNas();
        host.promise("ServerModule", "addDev", "[" + dev(DEV1, "127.0.0.2", "127.0.0.1", "", PORT1) + "]").await(5);
        assertEquals("ipChange {\"type\":\"0\",\"newIp\":\"http:\\/\\/127.0.0.1:" + PORT1 + "\\/\"}", awaitEvent("ipChange"));
        // Deleting the current device and clearing the events keeps the next awaitEvent from
        // matching the first ipChange.
        host.promise("ServerModule", "deleteCurrentDev").await(1);
        host.events.clear();
        // Now lan and wan both miss and only the domain localhost reaches the NAS, so the url is
        // built from the host name.
        host.promise("ServerModule", "addDev", "[" + dev(DEV1, "127.0.0.2", "127.0.0.3", "localhost", PORT1) + "]").await(5);
        assertEquals("ipChange {\"type\":\"0\",\"newIp\":\"http:\\/\\/localhost:" + PORT1 + "\\/\"}", awaitEvent("ipChange"));
    }

    @Test
    public void anOtherDeviceIsTriedAtItsNextAddressWhenOneAnswersNonsense() throws Exception {
        nas = NasServer.start("--root", nasRoot.getPath(), "--accounts", accounts.getPath(), "--host", "127.0.0.2",
                "--device", DEV1 + ",Home," + PORT1, "--device", DEV2 + ",Office," + PORT2);
        UpdateServer notNas = UpdateServer.start(PORT2, tmp.newFile());
        try {
            host.promise("ServerModule", "addDev", "[" + dev(DEV1, "127.0.0.2", "", "", PORT1) + ","
                    + dev(DEV2, "127.0.0.1", "127.0.0.2", "", PORT2) + "]").await(5);
            assertTrue(host.waitFor(() -> {
                try {
                    return host.promise("ServerModule", "getDevList").await(1).toString().contains("http://127.0.0.2:" + PORT2 + "/");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }, 10));
        } finally {
            // Stopping the update server in finally frees PORT2 for later tests even when the wait
            // fails.
            notNas.stop();
        }
    }

    @Test
    public void aDeviceWithAnotherDevidIsNotAccepted() throws Exception {
        startNas();
        // The NAS answers at this address but is not the stored devid AA:BB:CC:00:00:99, so the
        // entry must not become usable.
        host.promise("ServerModule", "addDev", "[" + dev("AA:BB:CC:00:00:99", "127.0.0.1", "", "", PORT1) + "]").await(5);
        // No event marks the rejection, so the test waits a fixed three seconds, after which
        // getUrl must still give type 1 with error.
        host.waitSeconds(3);
        assertEquals("{\"type\":\"1\",\"newIp\":\"error\"}", host.promise("ServerModule", "getUrl").await(1).toString());
    }

    @Test
    public void aDeviceAtANewAddressIsFoundAgainBySearching() throws Exception {
        startNas();
        host.promise("ServerModule", "addDev", "[" + dev(DEV1, "127.0.0.2", "", "", PORT1) + "]").await(5);
        assertEquals("ipChange {\"type\":\"0\",\"newIp\":\"http:\\/\\/127.0.0.1:" + PORT1 + "\\/\"}", awaitEvent("ipChange", 25));
        // The search also stores the new lan_ip in the current device's message.
        assertTrue(((String) host.promise("ServerModule", "getCurrentDevMsg").await(1)).contains("\"lan_ip\":\"127.0.0.1\""));
    }

    @Test
    public void lostDeviceIsReportedAfterANetworkChange() throws Exception {
        startNas();
        pairBoth();
        nas.stop();
        // Toggling wifi off and on after the NAS stops acts as a network change, which triggers
        // the check that finds no device.
        host.wifi(false);
        host.wifi(true);
        // Filtering on type 1 skips any type 0 ipChange left over from pairing.
        assertEquals("ipChange {\"type\":\"1\",\"newIp\":\"error\"}", awaitEvent("ipChange {\"type\":\"1\""));
        assertEquals("{\"state\":false,\"url\":\"\"}", host.promise("ServerModule", "detectOnce").await(1).toString());
    }

    @Test
    public void savedStatusesAreRestoredWhenTheModuleIsCreatedAgain() throws Exception {
        startNas();
        pairBoth();
        // Back in the foreground, the other devices are detected and all statuses saved.
        host.line("background");
        host.line("foreground");
        // Only the start of the saved statuses is matched: DEV1's entry up to its port, since
        // DEV2's entry follows.
        assertTrue(host.waitFor(() -> MainApplication.getLastDevsStatus().startsWith(
                "[{\"devId\":\"" + DEV1 + "\",\"desc\":\"Home\",\"devtype\":\"NAS-S1\",\"url\":\"http://127.0.0.1:" + PORT1), 10));
        // Clearing the current url makes getUrl below depend on what the new module restores, not
        // on state left in MainApplication.
        MainApplication.setCurrentServiceUrl("");
        ((ServerModule) host.modules.get("ServerModule")).onCatalystInstanceDestroy();
        ServerModule again = new ServerModule(host.app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext());
        host.modules.put("ServerModule", again);
        assertEquals("{\"type\":\"0\",\"newIp\":\"http:\\/\\/127.0.0.1:" + PORT1 + "\\/\"}",
                host.promise("ServerModule", "getUrl").await(1).toString());
        // DEV2 is listed second and online right after the module is created, with no waiting.
        JSONObject other = new JSONArray((String) host.promise("ServerModule", "getDevList").await(1)).getJSONObject(1);
        assertEquals(DEV2, other.getString("devId"));
        assertTrue(other.getBoolean("online"));
    }

    @Test
    public void aRemovedAccountIsReported() throws Exception {
        startNas();
        pairBoth();
        // Overwriting the accounts file that the NAS reads leaves only this line, so the paired
        // account is gone when startDetect runs.
        Files.write(accounts.toPath(), "ann pw tk\n".getBytes());
        // startDetect's promise is not awaited; the test waits for the accountDeleted event
        // instead.
        host.promise("ServerModule", "startDetect");
        assertEquals("accountDeleted 523", awaitEvent("accountDeleted"));
        host.promise("ServerModule", "signOut");
        assertTrue(!MainApplication.isIsLogin());
    }

    @Test
    public void switchingSwapsCurrentAndOtherDevice() throws Exception {
        startNas();
        // Before pairing there is no device to switch to, so selectDev resolves false.
        assertEquals(false, host.promise("ServerModule", "selectDev", DEV2, "tom").await(1));
        pairBoth();
        // A devid that is not in the list also gives false.
        assertEquals(false, host.promise("ServerModule", "selectDev", "AA:BB:CC:00:00:77", "tom").await(1));
        // A real switch makes DEV2 current and moves DEV1 to second place, and getUrl now points
        // at PORT2.
        assertEquals(true, host.promise("ServerModule", "selectDev", DEV2, "tom").await(5));
        assertTrue(((String) host.promise("ServerModule", "getCurrentDevMsg").await(1)).contains(DEV2));
        JSONArray list = new JSONArray((String) host.promise("ServerModule", "getDevList").await(1));
        assertEquals(DEV2, list.getJSONObject(0).getString("devId"));
        assertEquals(DEV1, list.getJSONObject(1).getString("devId"));
        assertTrue(host.promise("ServerModule", "getUrl").await(1).toString().contains("127.0.0.1:" + PORT2));
        // With no current device nothing is swapped.
        host.promise("ServerModule", "deleteCurrentDev").await(1);
        assertEquals(false, host.promise("ServerModule", "selectDev", DEV1, "tom").await(1));
        // With no current device getCurrentDevMsg resolves an empty string, not null.
        assertEquals("", host.promise("ServerModule", "getCurrentDevMsg").await(1));
    }

    @Test
    public void devicesCanBeRenamedAndRemoved() throws Exception {
        startNas();
        pairBoth();
        // The method name is spelled as the module exports it; the new description shows up in the
        // current device message.
        assertEquals(true, host.promise("ServerModule", "setDevDescirption", DEV1, "Attic").await(1));
        assertTrue(((String) host.promise("ServerModule", "getCurrentDevMsg").await(1)).contains("\"desc\":\"Attic\""));
        assertEquals(true, host.promise("ServerModule", "deleteDev", DEV2).await(1));
        assertEquals(1, new JSONArray((String) host.promise("ServerModule", "getDevList").await(1)).length());
        // Deleting the current device leaves getUrl at type 1 with error.
        assertEquals(true, host.promise("ServerModule", "deleteCurrentDev").await(1));
        assertEquals("", host.promise("ServerModule", "getCurrentDevMsg").await(1));
        assertEquals("{\"type\":\"1\",\"newIp\":\"error\"}", host.promise("ServerModule", "getUrl").await(1).toString());
    }

    @Test
    public void networkSettingsOpenFromTheCurrentActivityOnly() throws Exception {
        // openNetworkSettings takes no arguments and answers through its first callback.
        List<JsHost.Reply> callbacks = host.call("ServerModule", "openNetworkSettings", new JSONArray());
        assertEquals("[true]", callbacks.get(0).await(1).toString());
        // The wifi settings intent is started from the current activity.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(host.activity.get()).getNextStartedActivity().getAction());
        // Once the activity is destroyed the context has no current activity, so the next call
        // answers false.
        host.activity.pause().stop().destroy();
        callbacks = host.call("ServerModule", "openNetworkSettings", new JSONArray());
        assertEquals("[false]", callbacks.get(0).await(1).toString());
        // A newly built activity takes the destroyed one's place in host.activity.
        host.activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
    }
}
