// The device console: the start of the app here, under Robolectric, its host. It starts the
// application from the manifest and the MAIN/LAUNCHER activity as Android would, runs the main
// looper, follows every activity the app starts, and reads commands on standard input, printing the
// screen after each: the top activity, then each visible view with its id name and text.
// Commands: tap <id-name|text>, longtap <id-name|text>, type <id-name> <text>, menu <item-id-name>,
// back, wait <seconds>, shot <file.png>, quit. Run it with ./run (a JUnit class, not a test).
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final PrintStream out = System.out;
    private android.widget.Toast lastToast;

    /** Starts the console when the manifest's application and launcher classes compile (pom.xml excludes those that don't yet). */
    public static void main(String[] args) throws Exception {
        String manifest = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(application|activity)\\s[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
        while (m.find()) {
            String name = m.group(2).startsWith(".") ? "com.galrotia.animeboya" + m.group(2) : m.group(2);
            if (m.group(1).equals("activity") && !manifest.substring(m.end(), manifest.indexOf("</activity>", m.end()) < 0 ? m.end() : manifest.indexOf("</activity>", m.end())).contains("android.intent.category.LAUNCHER")) continue;
            try {
                Class.forName(name, false, Console.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("console: " + name + " does not compile yet (pom.xml excludes it); nothing to start");
                return;
            }
        }
        org.junit.runner.Result result = new org.junit.runner.JUnitCore().run(Console.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Sites.start();
        Application app = RuntimeEnvironment.getApplication();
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
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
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

    /** The showing dialog's window if there is one, else the top activity's. */
    private View visibleRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) return dialog.getWindow().getDecorView();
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
            follow();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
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
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().start().resume();
        }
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
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.println("-- dialog");
            dump(dialog.getWindow().getDecorView(), 1);
        } else {
            dump(top().getWindow().getDecorView(), 1);
        }
        out.flush();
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
            out.println(s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
