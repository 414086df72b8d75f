// The device console: the start of the app here, under Robolectric, its host. It starts the
// application from the manifest and the MAIN/LAUNCHER activity as Android would, runs the main
// looper, follows every activity the app starts, and reads commands on standard input, printing the
// screen after each: the top activity, the toasts and notifications since the last command, then
// each visible view with its id name and text (a WebView with the URL it loaded).
// Commands: tap <id-name|text>, longtap <id-name|text>, type <id-name> <text>, menu <item-id-name>,
// back, wait <seconds>, shot <file.png>, quit. Run it with ./run (a JUnit class, not a test).
// It plays the system's parts: the permission dialog (the user allows), the folder picker
// (DocumentPicker), the browser (Browser) and the download service (DownloadProvider). A run sets
// the device's qualifiers, e.g. its locale, with -Dstandin.device.qualifiers=en-rIN (through
// JAVA_TOOL_OPTIONS for ./run).
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import standin.sites.Sites;

@RunWith(Console.Device.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF) // the JDK's TLS, as the sites speak it
@org.robolectric.annotation.Config(application = com.galrotia.animeboya.AnimeBoyaApp.class, shadows = {MediaScanner.class, DownloadProvider.class}) // the manifest's application, not the tests' one; the device's media scanner answers and its download service downloads
public class Console {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final PrintStream out = System.out;
    private int toastsShown;
    private final java.util.Set<android.app.Notification> notificationsShown = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private ShadowActivity.PermissionsRequest answered;
    private final java.util.Map<String, ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

    public static void main(String[] args) throws Exception {
        org.junit.runner.Result result = new org.junit.runner.JUnitCore().run(Console.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's runner with the device qualifiers a run sets: -Dstandin.device.qualifiers=en-rIN (a device in India), night, ... */
    public static class Device extends RobolectricTestRunner {
        static {
            // the global config, under every class's @Config (Robolectric's default provider holds it)
            String qualifiers = System.getProperty("standin.device.qualifiers");
            if (qualifiers != null) org.robolectric.util.ReflectionHelpers.setStaticField(DeprecatedTestRunnerDefaultConfigProvider.class,
                    "globalConfig", new org.robolectric.annotation.Config.Builder().setQualifiers(qualifiers).build());
        }

        public Device(Class<?> test) throws org.junit.runners.model.InitializationError {
            super(test);
        }
    }

    @Test
    public void run() throws Exception {
        Thread exit = new Thread(() -> {
            // the app ended its own process (System.exit): what it showed last still prints
            news();
            out.println("== (the app ended its process)");
            out.flush();
        });
        Runtime.getRuntime().addShutdownHook(exit);
        try {
            start();
        } finally {
            Runtime.getRuntime().removeShutdownHook(exit);
        }
    }

    private void start() throws Exception {
        Sites.start();
        Decoders.install();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class)).setAutoSchedule(true); // alarms fire when due
        Application app = RuntimeEnvironment.getApplication();
        online(app);
        // the manifest's content providers (WorkManager's start-up initialiser) start with the app, as Android starts them
        android.content.pm.ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        if (providers != null) for (android.content.pm.ProviderInfo provider : providers)
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            out.println("console: the manifest names no MAIN/LAUNCHER activity");
            return;
        }
        String name = launchers.get(0).activityInfo.name;
        push(Class.forName(name).asSubclass(Activity.class), main.setClassName(app, name));
        settle(1);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            String[] words = line.split("\\s+", 3);
            try {
                if (!command(words)) break;
            } catch (RuntimeException e) {
                out.println("! " + e);
            }
            settle(1);
            print();
            if (stack.isEmpty()) break;
        }
    }

    /** The device is on a validated network with a charged battery, as WorkManager's constraints read them. */
    public static void online(android.content.Context app) {
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_STATUS,
                android.os.BatteryManager.BATTERY_STATUS_CHARGING).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 90).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
    }

    private boolean command(String[] w) throws Exception {
        switch (w[0]) {
            case "quit":
                return false;
            case "tap":
                find(rest(w, 1)).performClick();
                return true;
            case "longtap":
                find(rest(w, 1)).performLongClick();
                return true;
            case "type":
                View field = find(w[1]);
                ((EditText) field).setText(w.length > 2 ? w[2] : "");
                return true;
            case "menu":
                shadowOf(top()).clickMenuItem(id(w[1]));
                return true;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) dialog.onBackPressed();
                else top().onBackPressed();
                return true;
            case "wait":
                settle(Double.parseDouble(w[1]));
                return true;
            case "shot":
                View root = visibleRoot();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new android.graphics.Canvas(bitmap));
                try (FileOutputStream file = new FileOutputStream(w[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                }
                out.println("saved " + w[1]);
                return true;
            default:
                out.println("? commands: tap, longtap, type, menu, back, wait, shot, quit");
                return true;
        }
    }

    private static String rest(String[] w, int from) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < w.length; i++) s.append(i > from ? " " : "").append(w[i]);
        return s.toString();
    }

    private Activity top() {
        return stack.peek().get();
    }

    private int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** The last shown dialog of the top activity that still shows, or null. */
    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            android.content.Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (d.isShowing() && d.getWindow() != null && (!(c instanceof Activity) || c == top())) return d;
        }
        return null;
    }

    /** The showing dialog's window if there is one, else the top activity's. */
    private View visibleRoot() {
        Dialog dialog = topDialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    private View find(String key) {
        View found = search(visibleRoot(), key);
        if (found == null) throw new IllegalArgumentException("nothing shown is called " + key);
        return found;
    }

    private View search(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (key.equals(idName(v)) || (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText())))) {
            View clickable = v;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable.isClickable() ? clickable : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = search(g.getChildAt(i), key);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Runs the main looper for the given time while background threads work, following started and finished activities. */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            fireWallClockAlarms();
            follow();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    /** Robolectric's auto-schedule counts every trigger time on the elapsed clock, so alarms set on the wall clock (RTC) fire here when due. */
    private static void fireWallClockAlarms() {
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class));
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ((alarm.type == android.app.AlarmManager.RTC || alarm.type == android.app.AlarmManager.RTC_WAKEUP)
                    && alarm.triggerAtTime <= System.currentTimeMillis()) alarms.fireAlarm(alarm);
        }
    }

    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null && Browser.opens(next)) {
                out.println("(browser: " + next.getDataString() + ")");
                try {
                    next = Browser.open(app, next);
                } catch (java.io.IOException e) {
                    out.println("(browser: " + e + ")");
                    next = null;
                }
                if (next == null || deliver(next)) continue;
            }
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) continue; // the system's dialog: answerPermissionRequest
            if (next.getComponent() == null && !stack.isEmpty() && DocumentPicker.answer(top(), next)) {
                out.println("(folder picker: picked " + DocumentPicker.folder() + ")");
                continue;
            }
            if (next.getComponent() == null) {
                out.println("(intent for outside the app: " + next + ")");
                continue;
            }
            try {
                push(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                out.println("(no such activity: " + next.getComponent().getClassName() + ")");
            }
        }
        // an activity finished under the top one (a splash that started the next screen) goes at once
        for (java.util.Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c != stack.peek() && c.get().isFinishing()) {
                it.remove();
                c.destroy();
            }
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            if (stack.isEmpty()) continue;
            try {
                // a result goes back to the activity that started this one for a result
                shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started without a result wanted
            }
            stack.peek().restart().start().resume();
        }
        if (!stack.isEmpty()) answerPermissionRequest(top());
        // services the app starts run as the system would run them; a stop ends them
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                ServiceController<? extends android.app.Service> c = services.get(next.getComponent().getClassName());
                if (c == null) {
                    c = Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Service.class), next).create();
                    services.put(next.getComponent().getClassName(), c);
                }
                c.withIntent(next).startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                out.println("(no such service: " + next.getComponent().getClassName() + ")");
            }
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends android.app.Service> c = services.remove(next.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        services.values().removeIf(c -> shadowOf(c.get()).isStoppedBySelf() && c.destroy() != null);
    }

    /** The system's permission dialog: the user allows what the app asks for. */
    private void answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_GRANTED);
        out.println("(permission allowed: " + String.join(", ", request.requestedPermissions) + ")");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Delivers an intent to the running activity its launch mode sends it to (singleTask, singleInstance, singleTop on top); false when it starts a new one. */
    private boolean deliver(Intent intent) {
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().getClass().getName().equals(intent.getComponent().getClassName())) continue;
            int mode;
            try {
                mode = c.get().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                return false;
            }
            if (mode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK && mode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    && !(mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP && c == stack.peek())) return false;
            boolean covered = stack.peek() != c;
            while (stack.peek() != c) stack.pop().pause().stop().destroy();
            if (covered) c.restart().start().resume();
            c.newIntent(intent);
            return true;
        }
        return false;
    }

    private void push(Class<? extends Activity> type, Intent intent) {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        stack.push(c);
        c.setup();
    }

    private void print() {
        if (stack.isEmpty()) {
            out.println("== (no activity left)");
            return;
        }
        out.println("== " + top().getClass().getSimpleName());
        news();
        Dialog dialog = topDialog();
        if (dialog != null) {
            out.println("-- dialog");
            dump(dialog.getWindow().getDecorView(), 1);
        } else {
            dump(top().getWindow().getDecorView(), 1);
        }
        out.flush();
    }

    /** The toasts shown and the notifications posted since the last print. */
    private void news() {
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) out.println("toast: " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
        android.app.NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            if (notificationsShown.add(n)) out.println("notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
    }

    private void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : null;
        if (id != null || (text != null && !text.isEmpty())) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < depth; i++) s.append("  ");
            s.append(v.getClass().getSimpleName());
            if (id != null) s.append(" #").append(id);
            if (text != null && !text.isEmpty()) s.append(" \"").append(text.replace('\n', ' ')).append('"');
            if (v instanceof android.webkit.WebView) s.append(' ').append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
            out.println(s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
