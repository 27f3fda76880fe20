package com.dalleza.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.dalleza.MainActivity;
import com.dalleza.MainApplication;
import com.dalleza.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import media.MediaStoreProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the JavaScript half and the phone for the Android half, under Robolectric. It starts
 * MainActivity, takes the modules and view managers from MainApplication's ReactNativeHost as
 * React Native does, shows the one CustomListView in MainActivity, then runs the lines of the file
 * named by -Dcalls= (see README.md), with $STORAGE standing for the phone's external storage, which
 * -Dstorage=DIR makes DIR.
 * Tests use the same host through start() and its methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsHost {
    /** The phone's gallery app, which views images and videos. */
    public static final String GALLERY = "com.example.gallery";

    /** Every event sent to JS, as "NAME JSON". */
    public final List<String> events = new ArrayList<>();
    public final Map<String, NativeModule> modules = new HashMap<>();
    public final Map<String, ViewManager> viewManagers = new HashMap<>();
    public MainApplication app;
    public ActivityController<MainActivity> activity;
    public View grid;
    private boolean echo;
    private int toastsShown;

    /** One promise or callback of a call: what was passed to it, in order. */
    public static class Reply implements Promise, Callback {
        public final List<Object> values = new ArrayList<>();
        private final JsHost host;
        private final String name;

        Reply(JsHost host, String name) {
            this.host = host;
            this.name = name;
        }

        @Override
        public void resolve(Object value) {
            done("resolve", value);
        }

        @Override
        public void reject(String message) {
            done("reject", message);
        }

        @Override
        public void reject(Throwable throwable) {
            done("reject", throwable.getMessage());
        }

        @Override
        public void invoke(Object... args) {
            done("callback " + name, new ArrayList<>(java.util.Arrays.asList(args)));
        }

        private void done(String what, Object value) {
            synchronized (this) {
                values.add(value);
            }
            host.print(what + " " + json(value));
        }

        public synchronized boolean done() {
            return !values.isEmpty();
        }

        /** The first value passed, waiting up to seconds while the phone runs. */
        public Object await(double seconds) {
            host.waitFor(this::done, seconds);
            synchronized (this) {
                if (values.isEmpty()) {
                    throw new AssertionError(name + " got no answer in " + seconds + " s");
                }
                return values.get(0);
            }
        }
    }

    /** The example: runs the file named by -Dcalls=. */
    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("give the calls file: mvn -q test -Dtest=JsHost -Dcalls=example/demo.calls");
        }
        String storage = System.getProperty("storage");
        JsHost host = start(storage == null ? null : new File(storage));
        host.echo = true;
        String storagePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String line : Files.readAllLines(new File(calls).toPath())) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                host.print("> " + line.trim());
                host.line(line.trim().replace("$STORAGE", storagePath));
            }
        }
    }

    /**
     * Starts the app on a phone whose external storage is storage (Robolectric's own when null):
     * Wi-Fi on, the media provider and a gallery app present, MainActivity resumed and showing the
     * CustomListView.
     */
    public static JsHost start(File storage) throws Exception {
        JsHost host = new JsHost();
        if (storage != null) {
            storage.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(storage.getAbsoluteFile().toPath());
        }
        String[][] types = {{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"}, {"txt", "text/plain"},
                {"pdf", "application/pdf"}, {"json", "application/json"}};
        for (String[] type : types) {
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(type[0], type[1]);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        host.app = (MainApplication) RuntimeEnvironment.getApplication();
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = GALLERY;
        shadowOf(host.app.getPackageManager()).installPackage(gallery);
        ComponentName viewer = new ComponentName(GALLERY, GALLERY + ".Viewer");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(viewer);
        for (String type : new String[]{"image/*", "video/*"}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType(type);
            shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        }
        host.wifi(true);
        ReactInstanceManager manager = host.app.getReactNativeHost().getReactInstanceManager();
        ReactApplicationContext context = manager.getCurrentReactContext();
        context.installJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> {
            synchronized (host.events) {
                host.events.add(name + " " + json(data));
            }
            host.print("event " + name + " " + json(data));
        });
        host.activity = Robolectric.buildActivity(MainActivity.class).setup();
        for (NativeModule module : manager.getNativeModules()) {
            host.modules.put(module.getName(), module);
        }
        for (ViewManager viewManager : manager.getViewManagers()) {
            host.viewManagers.put(viewManager.getName(), viewManager);
        }
        host.grid = host.viewManagers.get("CustomListView").createView(new ThemedReactContext(context, host.activity.get()));
        // React Native sizes its views itself, whatever layout params they carry: so does this
        // root, which gives the grid the whole screen.
        android.view.ViewGroup root = new android.view.ViewGroup(host.activity.get()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, heightSpec);
                measureChildren(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                host.grid.layout(0, 0, r - l, b - t);
            }
        };
        root.addView(host.grid);
        host.activity.get().setContentView(root);
        host.waitSeconds(0.1);
        return host;
    }

    /** Runs one line of a calls file. */
    public void line(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "wait":
                waitSeconds(Double.parseDouble(rest));
                return;
            case "wifi":
                wifi(rest.equals("on"));
                return;
            case "background":
                activity.pause().stop();
                waitSeconds(0.1);
                return;
            case "foreground":
                activity.start().resume();
                waitSeconds(0.1);
                return;
            case "tap":
                tap(Integer.parseInt(rest));
                return;
            case "screenshot":
                screenshot(new File(rest));
                return;
            default:
                break;
        }
        String[] target = words[0].split("\\.", 2);
        List<Reply> replies = call(target[0], target[1], rest.isEmpty() ? new JSONArray() : new JSONArray(rest));
        for (Reply reply : replies) {
            if (reply.name.equals("promise")) {
                reply.await(120);
            }
        }
        waitSeconds(0.1);
    }

    /**
     * Calls Module.method as JS would; args fill the parameters that are not a Promise or a
     * Callback, in order. "Module.constants" prints the constants; for CustomListView, method is a
     * view command. Returns the promise and callbacks handed in.
     */
    public List<Reply> call(String module, String method, JSONArray args) throws Exception {
        List<Reply> replies = new ArrayList<>();
        ViewManager viewManager = viewManagers.get(module);
        if (viewManager != null) {
            Map<String, Integer> commands = viewManager.getCommandsMap();
            viewManager.receiveCommand(grid, commands.get(method), new ReadableArray(plain(args)));
            waitSeconds(0.3);
            return replies;
        }
        NativeModule nativeModule = modules.get(module);
        if (method.equals("constants")) {
            print("constants " + json(((ReactContextBaseJavaModule) nativeModule).getConstants()));
            return replies;
        }
        for (Method candidate : nativeModule.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = candidate.getParameterTypes();
                Object[] values = new Object[types.length];
                int next = 0;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Promise.class || types[i] == Callback.class) {
                        Reply reply = new Reply(this, types[i] == Promise.class ? "promise" : module + "." + method + "#" + i);
                        replies.add(reply);
                        values[i] = reply;
                    } else {
                        values[i] = convert(args.get(next++), types[i]);
                    }
                }
                candidate.invoke(nativeModule, values);
                return replies;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + module + "." + method);
    }

    /** Calls with arguments given as Java values; returns the promise, null when none is taken. */
    public Reply promise(String module, String method, Object... args) throws Exception {
        for (Reply reply : call(module, method, new JSONArray(java.util.Arrays.asList(args)))) {
            if (reply.name.equals("promise")) {
                return reply;
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            return value == JSONObject.NULL ? null : value.toString();
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    private static List<Object> plain(JSONArray args) throws Exception {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < args.length(); i++) {
            values.add(args.get(i));
        }
        return values;
    }

    /** Lets time pass: the main looper runs, timers and network threads go on. */
    public void waitSeconds(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until condition holds, at most seconds; returns whether it held. */
    public boolean waitFor(BooleanSupplier condition, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        reportPhone();
    }

    /** Prints the toasts shown and the activities started since the last look. */
    private void reportPhone() {
        while (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown++;
            print("toast " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null) {
                android.os.Parcelable[] more = started.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
                print("activity chooser \"" + started.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\": " + describe(inner)
                        + (more == null ? "" : " + " + more.length + " more"));
            } else {
                print("activity " + describe(started));
            }
        }
    }

    private static String describe(Intent intent) {
        return intent.getAction() + (intent.getComponent() == null ? "" : " " + intent.getComponent().flattenToShortString())
                + (intent.getData() == null ? "" : " " + intent.getData()) + (intent.getType() == null ? "" : " " + intent.getType());
    }

    /** Turns Wi-Fi on (the active network) or off (no network), and tells the app. */
    public void wifi(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Sticky, as Android sends it: a receiver registered later gets the current state at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        if (app != null) {
            waitSeconds(0.1);
        }
    }

    /**
     * Leaves the app (to the background, MainActivity destroyed), turns Wi-Fi off and tears the
     * bridge down, so that no timer of these modules outlives the app.
     */
    public void stop() {
        activity.pause().stop().destroy();
        wifi(false);
        // Without Wi-Fi no device search starts; one under way ends first (it restarts detection
        // when it ends).
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("udp-receive")), 10);
        waitSeconds(0.3);
        for (NativeModule module : modules.values()) {
            ((ReactContextBaseJavaModule) module).onCatalystInstanceDestroy();
        }
    }

    /** Clicks the picture of grid item position. */
    public void tap(int position) {
        waitSeconds(0.2);
        RecyclerView.ViewHolder holder = ((RecyclerView) grid).findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new IllegalArgumentException("no grid item " + position);
        }
        holder.itemView.findViewById(R.id.pic).performClick();
        waitSeconds(0.2);
    }

    /** Draws MainActivity into a PNG file. */
    public void screenshot(File file) throws Exception {
        waitSeconds(1);
        View root = activity.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("screenshot " + file);
    }

    private void print(String text) {
        if (echo) {
            synchronized (System.out) {
                System.out.println(text);
            }
        }
    }

    /** A bridge value as JSON text; a string as it is. */
    static String json(Object value) {
        if (value instanceof String || value == null) {
            return String.valueOf(value);
        }
        if (value instanceof Map) {
            return new JSONObject((Map) value).toString();
        }
        if (value instanceof List) {
            return new JSONArray((List) value).toString();
        }
        return value.toString();
    }
}
