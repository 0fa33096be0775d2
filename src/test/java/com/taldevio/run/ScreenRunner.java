package com.taldevio.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a start (not the app's): runs the program under Robolectric as a device would, playing the
 * system (screens over one another, finishing, back, results, services, broadcasts) and the phone, and prints what a
 * user sees. Started by the README's command, which lists the options; left out of the normal test run.
 * -Dscreen=class (default: com.taldevio.v.pro.Launch from the launcher intent), -Daction, -Dextras and -Dprefs
 * (k=v,..., typed as long:N, int:N, double:N, boolean:B), -Dsetup=class[+class...] (a Consumer<Application> of the test
 * scope that first puts in place what a device would have), -Dtaps=... (in order, printing the screen after each).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = { DeviceDialogs.class, DeviceServices.class, DeviceServices.SelfStop.class,
        CameraDevice.JpegCamera.class, CameraDevice.Recorder.class, CameraDevice.Phone.class, CameraDevice.Satellites.class, Pickers.FolderDescriptor.class, Pickers.Kernel.class })
public class ScreenRunner {

    /** The screens of the task, the top one last. */
    private final java.util.List<ActivityController<? extends Activity>> stack = new java.util.ArrayList<>();
    private Activity top;
    private int shot;
    /** Another app's screen that the top screen asked for a result, and the request code; answer: or back ends it. */
    private Intent asked;
    private int askedCode;
    /** The screen that asked for each open screen's result, and its request code. */
    private final java.util.Map<Activity, Object[]> requests = new java.util.HashMap<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // -Dlog=1: the app's log too
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        // A device reports the installed package's signing certificate: here the debug key a rebuilt app is signed with.
        try (InputStream in = ScreenRunner.class.getResourceAsStream("debug-cert.der")) {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[] { new Signature(in.readAllBytes()) };
        }
        // the phone's own id
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "3f2a9c41d7e05b68");
        // -Dprefs=key=value,...: settings as a user would have entered them (e.g. taldevio_server_url), typed as -Dextras
        android.content.SharedPreferences.Editor prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (java.util.Map.Entry<String, Object> kv : typed(System.getProperty("prefs", ""), ",").entrySet()) {
            Object v = kv.getValue();
            if (v instanceof Long) prefs.putLong(kv.getKey(), (Long) v);
            else if (v instanceof Integer) prefs.putInt(kv.getKey(), (Integer) v);
            else if (v instanceof Double) prefs.putFloat(kv.getKey(), ((Double) v).floatValue());
            else if (v instanceof Boolean) prefs.putBoolean(kv.getKey(), (Boolean) v);
            else prefs.putString(kv.getKey(), (String) v);
        }
        prefs.commit();
        String setup = System.getProperty("setup", "");
        for (String one : setup.split("\\+")) {
            if (!one.isEmpty()) ((java.util.function.Consumer<Application>) Class.forName(one).getDeclaredConstructor().newInstance()).accept(app);
        }
        // -Dqualifiers=h1200dp: a taller screen, to see long lists whole
        if (!System.getProperty("qualifiers", "").isEmpty()) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        String screen = System.getProperty("screen", "");
        Intent intent;
        if (screen.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(app, "com.taldevio.v.pro.Launch"));
        } else {
            intent = new Intent().setComponent(new ComponentName(app, screen));
            if (!System.getProperty("action", "").isEmpty()) intent.setAction(System.getProperty("action"));
        }
        extras(intent, typed(System.getProperty("extras", ""), ","));
        start(intent);
        follow();
        print("start");
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            tap(tap.trim());
            print("after " + tap);
        }
    }

    /** As the system starts a screen of this app: over the top one, or (singleTask) the one already in the task. */
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        for (int i = stack.size() - 1; i >= 0 && mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK; i--) {
            if (stack.get(i).get().getClass() != c) continue;
            while (stack.size() > i + 1) close(stack.remove(stack.size() - 1));
            ActivityController<? extends Activity> again = stack.get(i);
            again.newIntent(intent);
            if (state(again.get(), "mStopped")) again.restart().resume();
            else if (!state(again.get(), "mResumed")) again.resume();
            top = again.get();
            return;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).create();
        stack.add(controller);
        // as the system does: a screen that finishes in onCreate is destroyed without being started
        if (controller.get().isFinishing()) {
            stack.remove(stack.size() - 1).destroy();
            if (below != null) below.resume(); else top = controller.get();
            return;
        }
        controller.start().postCreate(null).resume().visible();
        top = controller.get();
        if (below != null) below.stop();
    }

    /**
     * As the system does after each step: starts each screen of this app that was asked for (another app's is only
     * printed, or waited for when it is to answer), closes each finishing screen and hands its result to the screen
     * that asked for it, and brings back the screen below.
     */
    private void follow() throws Exception {
        idle();
        while (true) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                System.out.println("== started: " + next);
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
                int code = forResult != null && forResult.intent.filterEquals(next) ? shadowOf(top).getNextStartedActivityForResult().requestCode : -1;
                if (next.getComponent() != null
                        && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    Activity asker = top;
                    start(next);
                    if (code >= 0 && top != asker) requests.put(top, new Object[] { asker, code });
                } else if (code >= 0 && !top.isFinishing() && !android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    asked = next;
                    askedCode = code;
                    stack.get(stack.size() - 1).pause().stop();
                }
            } else if (top.isFinishing() && !stack.isEmpty() && stack.get(stack.size() - 1).get() == top) {
                Activity done = top;
                close(stack.remove(stack.size() - 1));
                if (stack.isEmpty()) return;
                top = stack.get(stack.size() - 1).get();
                Object[] request = requests.remove(done);
                if (request != null && request[0] == top) result(done, (Integer) request[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                stack.get(stack.size() - 1).restart().resume();
            } else {
                // a screen that finished under another one (it opened it) is destroyed
                for (int i = stack.size() - 2; i >= 0; i--) {
                    if (stack.get(i).get().isFinishing()) close(stack.remove(i));
                }
                return;
            }
            idle();
        }
    }

    /** As the system closes a screen: paused and stopped unless it already is (a task sent to the back), then destroyed. */
    private static void close(ActivityController<? extends Activity> screen) throws ReflectiveOperationException {
        if (state(screen.get(), "mResumed")) screen.pause();
        if (!state(screen.get(), "mStopped")) screen.stop();
        screen.destroy();
    }

    /** Activity's own state (an AppCompat screen's FragmentActivity has fields of the same names). */
    private static boolean state(Activity screen, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = Activity.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.getBoolean(screen);
    }

    /** The result of a screen (this app's or another's) reaches the top screen, which asked for it. */
    private void result(Object from, int requestCode, int resultCode, Intent data) {
        System.out.println("== result " + resultCode + " for request " + requestCode + " from " + from + ": " + data);
        ReflectionHelpers.callInstanceMethod(Activity.class, top, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    private void tap(String tap) throws Exception {
        Dialog dialog = frontDialog();
        if (tap.equals("back") && asked != null) {
            // back leaves the other app's screen without an answer
            answer(Activity.RESULT_CANCELED, null);
        } else if (tap.equals("back")) {
            // as on a device: back goes to the dialog in front, if one shows
            if (dialog != null) dialog.onBackPressed(); else top.onBackPressed();
        } else if (tap.startsWith("answer:")) {
            // the other app's screen answers with that Uri and its grants (a picked folder tree, a contact)
            answer(Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse(tap.substring(7))).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        } else if (tap.equals("allow") || tap.equals("deny")) {
            // the user allows or denies what the system's permission dialog asks for
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            if (tap.equals("allow")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            else java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (tap.startsWith("broadcast:")) {
            // the system reports an event (power, battery, ...): broadcast:ACTION[@receiver class][;key=value...], values typed as -Dextras
            String[] p = tap.substring(10).split(";", 2);
            Intent event = new Intent(p[0].split("@")[0]);
            extras(event, typed(p.length > 1 ? p[1] : "", ";"));
            // one named receiver gets it alone, as a broadcast with a component on a device
            if (p[0].contains("@")) ((android.content.BroadcastReceiver) Class.forName(p[0].split("@")[1]).getDeclaredConstructor().newInstance())
                    .onReceive(RuntimeEnvironment.getApplication(), event.setComponent(new ComponentName(top.getPackageName(), p[0].split("@")[1])));
            else RuntimeEnvironment.getApplication().sendBroadcast(event);
        } else if (tap.startsWith("text:")) {
            // a tap on the view that shows that text (or the one around it that takes taps)
            View v = shown(dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView(), tap.substring(5));
            if (v == null) throw new IllegalArgumentException("no text " + tap);
            while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AbsListView)) v = (View) v.getParent();
            if (v.getParent() instanceof android.widget.AbsListView) {
                // a row of a list
                android.widget.AbsListView list = (android.widget.AbsListView) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), list.getItemIdAtPosition(list.getPositionForView(v)));
            } else {
                v.performClick();
            }
        } else if (tap.startsWith("touch:")) {
            // a finger down and up on the view
            View v = top.findViewById(id(tap.substring(6)));
            long t = android.os.SystemClock.uptimeMillis();
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        } else if (tap.startsWith("notification:")) {
            // a tap on that button of a shown notification sends its PendingIntent
            android.app.PendingIntent action = null;
            for (android.app.Notification n : notifications()) {
                for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                    if (tap.substring(13).contentEquals(n.actions[i].title)) action = n.actions[i].actionIntent;
                }
            }
            if (action == null) throw new IllegalArgumentException("no notification button " + tap);
            action.send();
        } else if (tap.startsWith("open:")) {
            // the user comes back to the app at that screen (as -Dscreen starts it)
            start(new Intent().setComponent(new ComponentName(top.getPackageName(), tap.substring(5))));
        } else if (tap.startsWith("jolt:")) {
            // the phone is jolted with that many g
            CameraDevice.jolt(RuntimeEnvironment.getApplication(), Float.parseFloat(tap.substring(5)));
        } else if (tap.startsWith("wait:")) {
            // time passes for background threads and the main thread alike, which takes up what they hand it
            for (long ms = Long.parseLong(tap.substring(5)); ms > 0; ms -= 100) {
                Thread.sleep(Math.min(ms, 100));
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(ms, 100)));
            }
        } else if (tap.startsWith("item:") || tap.startsWith("long:")) {
            // item:listId:position clicks that row of a list (a dialog's first), long: opens its context menu
            String[] p = tap.split(":");
            View lv = dialog != null ? named(dialog.getWindow().getDecorView(), p[1]) : null;
            android.widget.AbsListView list = (android.widget.AbsListView) (lv != null ? lv : named(top.getWindow().getDecorView(), p[1]));
            int pos = Integer.parseInt(p[2]);
            View row = list.getChildAt(pos - list.getFirstVisiblePosition());
            if (tap.startsWith("item:")) list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            else list.showContextMenuForChild(row);
        } else if (tap.startsWith("pref:")) {
            // pref:key (or title, for a sub-screen without key) clicks that settings entry in the list in front
            android.widget.ListView list = (android.widget.ListView) (dialog != null
                    ? dialog.findViewById(android.R.id.list) : top.findViewById(android.R.id.list));
            int i = 0;
            for (; i < list.getCount(); i++) {
                android.preference.Preference pref = (android.preference.Preference) list.getItemAtPosition(i);
                if (tap.substring(5).equals(pref.getKey()) || tap.substring(5).equals(String.valueOf(pref.getTitle()))) break;
            }
            if (i == list.getCount()) throw new IllegalArgumentException("no entry " + tap);
            list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        } else if (tap.startsWith("type:")) {
            // type:viewId=text puts the text into that field (the dialog's in front, else the screen's)
            String name = tap.substring(5, tap.indexOf('='));
            View v = dialog != null ? dialog.findViewById(id(name)) : null;
            if (v == null) v = top.findViewById(id(name));
            ((TextView) v).setText(tap.substring(tap.indexOf('=') + 1));
        } else if (tap.startsWith("menu:")) {
            shadowOf(top).clickMenuItem(id(tap.substring(5)));
        } else {
            View v = dialog != null ? dialog.findViewById(id(tap)) : null;
            if (v == null) v = top.findViewById(id(tap));
            if (v == null) throw new IllegalArgumentException("no view " + tap + " on " + top);
            v.performClick();
        }
        follow();
    }

    /** The other app's screen closes with that result, and the screen that asked for it comes back. */
    private void answer(int resultCode, Intent data) {
        Intent request = asked;
        asked = null;
        result(request, askedCode, resultCode, data);
        stack.get(stack.size() - 1).restart().resume();
    }

    /** k=v pairs: a value long:N, int:N, double:N or boolean:B has that type, anything else is a string. */
    private static java.util.Map<String, Object> typed(String list, String separator) {
        java.util.Map<String, Object> values = new java.util.LinkedHashMap<>();
        for (String kv : list.split(separator)) {
            if (!kv.contains("=")) continue;
            String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
            if (v.startsWith("long:")) values.put(k, Long.parseLong(v.substring(5)));
            else if (v.startsWith("int:")) values.put(k, Integer.parseInt(v.substring(4)));
            else if (v.startsWith("double:")) values.put(k, Double.parseDouble(v.substring(7)));
            else if (v.startsWith("boolean:")) values.put(k, Boolean.parseBoolean(v.substring(8)));
            else values.put(k, v);
        }
        return values;
    }

    private static void extras(Intent intent, java.util.Map<String, Object> values) {
        for (java.util.Map.Entry<String, Object> kv : values.entrySet()) {
            Object v = kv.getValue();
            if (v instanceof Long) intent.putExtra(kv.getKey(), (Long) v);
            else if (v instanceof Integer) intent.putExtra(kv.getKey(), (Integer) v);
            else if (v instanceof Double) intent.putExtra(kv.getKey(), (Double) v);
            else if (v instanceof Boolean) intent.putExtra(kv.getKey(), (Boolean) v);
            else intent.putExtra(kv.getKey(), (String) v);
        }
    }

    /** The name of the app's picture that a view without text shows (an image's own, or a plain tile's background), or null. */
    private static String art(View v) {
        if (v instanceof TextView || v instanceof ViewGroup) return null;
        android.graphics.drawable.Drawable d = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
        int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        return res < 1 ? null : v.getResources().getResourceEntryName(res);
    }

    /** The shown view with that text, or (a tile) that picture. */
    private static View shown(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) || text.equals(art(v))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view of that id name as the screen prints it (a framework dialog's ids are not the app's), or of that class. */
    private static View named(View v, String name) {
        try {
            if (v.getClass().getSimpleName().equals(name)) return v;
            if (v.getId() > 0 && v.getResources().getResourceEntryName(v.getId()).equals(name)) return v;
        } catch (Exception ignored) { }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = named(((ViewGroup) v).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The dialog in front: the last shown that still shows (a settings sub-screen stays under its entries' dialogs) of
     * the screen on top, or of no screen (a service's alert window shows over all); null when none shows.
     */
    private Dialog frontDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context owner = shown.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) owner = ((android.content.ContextWrapper) owner).getBaseContext();
            if (shown.get(i).isShowing() && (owner == top || !(owner instanceof Activity))) return shown.get(i);
        }
        return null;
    }

    private static java.util.List<android.app.Notification> notifications() {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private int id(String name) {
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        return id != 0 ? id : top.getResources().getIdentifier(name, "id", "android");
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(String when) throws Exception {
        System.out.println("==== " + when + ": " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : "")
                + " title=\"" + top.getTitle() + "\"");
        if (!top.isFinishing()) dump(top.getWindow().getDecorView(), "  ");
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowSmsManager.TextMultipartParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        if (sms != null) System.out.println("text message sent to " + sms.getDestinationAddress() + ": " + String.join("", sms.getParts()));
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams text = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        if (text != null) System.out.println("text message sent to " + text.getDestinationAddress() + ": " + text.getText());
        for (android.app.Notification n : notifications()) {
            StringBuilder s = new StringBuilder("notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " - " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            for (int i = 0; n.actions != null && i < n.actions.length; i++) s.append(" {").append(n.actions[i].title).append('}');
            System.out.println(s);
        }
        Dialog dialog = frontDialog();
        if (dialog != null) {
            System.out.println("dialog:");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        png(top.isFinishing() ? null : top.getWindow().getDecorView());
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder();
        if (v.getId() > 0) {
            try { s.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        if (v instanceof ImageView && v.getContentDescription() != null) s.append(" (").append(v.getContentDescription()).append(')');
        if (art(v) != null) s.append(" [").append(art(v)).append(']');
        if (s.length() > 0 || v.isClickable()) System.out.println(indent + v.getClass().getSimpleName() + s);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private void png(View root) throws Exception {
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            System.out.println("(no window to draw)");
            return;
        }
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File(System.getProperty("buildDir", "target"), "screen-" + (shot++) + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + f.getAbsolutePath());
    }
}
