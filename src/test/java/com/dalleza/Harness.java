package com.dalleza;

import static org.junit.Assert.assertTrue;

import com.dalleza.example.JsHost;

import java.io.File;
import java.nio.file.Files;

import nas.NasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A phone running the app through JsHost, and NAS devices (stubs/nas) that tests start. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    static final String DEV1 = "AA:BB:CC:00:00:11";
    static final String DEV2 = "AA:BB:CC:00:00:12";
    static final int PORT1 = 18091;
    static final int PORT2 = 18092;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected JsHost host;
    protected NasServer nas;
    protected File phone;
    protected File nasRoot;
    protected File accounts;

    @Before
    public void startPhone() throws Exception {
        phone = tmp.newFolder("phone");
        nasRoot = tmp.newFolder("nas");
        accounts = new File(nasRoot, "accounts.txt");
        Files.write(accounts.toPath(), "tom secret tok\n".getBytes());
        // The current url lives in memory only: a new app process starts without it.
        MainApplication.setCurrentServiceUrl("");
        host = JsHost.start(phone);
    }

    @After
    public void stopAll() {
        host.stop();
        if (nas != null) {
            nas.stop();
        }
    }

    /** Starts DEV1 on PORT1 and DEV2 on PORT2. */
    protected void startNas() throws Exception {
        nas = NasServer.start("--root", nasRoot.getPath(), "--accounts", accounts.getPath(),
                "--device", DEV1 + ",Home," + PORT1, "--device", DEV2 + ",Office," + PORT2);
    }

    /** A discovery answer naming devid at these addresses and HTTP port. */
    static String dev(String devid, String lan, String wan, String domain, int port) {
        return "{\"dev_info\":{\"devid\":\"" + devid + "\",\"devtype\":\"NAS-S1\",\"desc\":\"d\",\"devcate\":\"NAS\"},"
                + "\"host_info\":{\"lan_ip\":\"" + lan + "\",\"wan_ip\":\"" + wan + "\",\"domain\":\"" + domain + "\"},"
                + "\"services\":{\"nas\":{\"port\":\"" + port + "\",\"enable\":true}}}";
    }

    /** Logs in as tom and pairs DEV1 (current) and DEV2, waiting until DEV1 is reached. */
    protected void pairBoth() throws Exception {
        host.promise("ServerModule", "saveAccount", "tom", "secret", "tok");
        host.promise("ServerModule", "addDev", "[" + dev(DEV1, "127.0.0.1", "", "", PORT1) + ","
                + dev(DEV2, "127.0.0.1", "", "", PORT2) + "]").await(10);
        awaitEvent("ipChange {\"type\":\"0\"");
        // The event goes out just before the url is stored.
        assertTrue(host.waitFor(() -> !MainApplication.getCurrentServiceUrl().equals(""), 5));
    }

    /** The first event that starts with prefix, waiting up to 15 s. */
    protected String awaitEvent(String prefix) {
        return awaitEvent(prefix, 15);
    }

    protected String awaitEvent(String prefix, double seconds) {
        String[] found = new String[1];
        assertTrue("no event " + prefix + " in " + host.events, host.waitFor(() -> {
            synchronized (host.events) {
                for (String event : host.events) {
                    if (event.startsWith(prefix)) {
                        found[0] = event;
                        return true;
                    }
                }
                return false;
            }
        }, seconds));
        return found[0];
    }

    protected void write(String path, int bytes) throws Exception {
        File file = new File(phone, path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[bytes];
        new java.util.Random(bytes).nextBytes(data);
        Files.write(file.toPath(), data);
    }
}
