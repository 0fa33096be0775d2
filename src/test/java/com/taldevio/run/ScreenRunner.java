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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a start (not the app's): runs the program under Robolectric as a device would and prints
 * what a user sees. Started by the README's command; left out of the normal test run.
 * -Dscreen=class (default: com.taldevio.v.pro.Launch from the launcher intent), -Daction=..., -Dextras=k=v,k=v (v may be
 * long:N, int:N, double:N, boolean:B),
 * -Dtaps=viewId,menu:itemId,item:listId:pos,long:listId:pos,pref:key,type:viewId=text,back,allow,broadcast:action,wait:ms,...
 * taps those in order (a list row; a row's context menu; a settings entry; text into a field; allow the permission
 * dialog; a system broadcast; wait: lets that much time pass) and prints the screen after each. -Dsetup=class[+class...]: a Consumer<Application> of the test scope that first puts in place what a device would
 * have (recordings, media, surfaces). -Dprefs=key=value,...: string settings set before the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = DeviceDialogs.class)
public class ScreenRunner {

    private Activity top;
    private int shot;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device reports the installed package's signing certificate: here the debug key a rebuilt app is signed with.
        try (InputStream in = ScreenRunner.class.getResourceAsStream("debug-cert.der")) {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[] { new Signature(in.readAllBytes()) };
        }
        // -Dprefs=key=value,...: settings as a user would have entered them (e.g. taldevio_server_url)
        android.content.SharedPreferences.Editor prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String kv : System.getProperty("prefs", "").split(",")) {
            if (kv.contains("=")) prefs.putString(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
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
        for (String kv : System.getProperty("extras", "").split(",")) {
            if (!kv.contains("=")) continue;
            // a value long:N, int:N, double:N or boolean:B gives the extra that type, anything else is a string
            String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
            if (v.startsWith("long:")) intent.putExtra(k, Long.parseLong(v.substring(5)));
            else if (v.startsWith("int:")) intent.putExtra(k, Integer.parseInt(v.substring(4)));
            else if (v.startsWith("double:")) intent.putExtra(k, Double.parseDouble(v.substring(7)));
            else if (v.startsWith("boolean:")) intent.putExtra(k, Boolean.parseBoolean(v.substring(8)));
            else intent.putExtra(k, v);
        }
        start(intent);
        print("start");
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            tap(tap.trim());
            print("after " + tap);
        }
    }

    private void start(Intent intent) throws Exception {
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        // as the system does: a screen that finishes in onCreate is destroyed without being started
        if (controller.get().isFinishing()) controller.destroy();
        else controller.start().postCreate(null).resume().visible();
        top = controller.get();
        follow();
    }

    /** Starts, as the system would, each activity of this app that the screens asked for. */
    private void follow() throws Exception {
        idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("== started: " + next);
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
                return;
            }
        }
    }

    private void tap(String tap) throws Exception {
        Dialog dialog = frontDialog();
        if (tap.equals("back")) {
            // as on a device: back goes to the dialog in front, if one shows
            if (dialog != null && dialog.isShowing()) dialog.onBackPressed(); else top.onBackPressed();
        } else if (tap.equals("allow")) {
            // the user allows what the system's permission dialog asks for
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        } else if (tap.startsWith("broadcast:")) {
            // the system reports an event (power, battery, ...)
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(tap.substring(10)));
        } else if (tap.startsWith("wait:")) {
            long ms = Long.parseLong(tap.substring(5));
            Thread.sleep(ms); // background threads too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        } else if (tap.startsWith("item:") || tap.startsWith("long:")) {
            // item:listId:position clicks that row of a list (a dialog's first), long: opens its context menu
            String[] p = tap.split(":");
            View lv = dialog != null && dialog.isShowing() ? named(dialog.getWindow().getDecorView(), p[1]) : null;
            android.widget.AbsListView list = (android.widget.AbsListView) (lv != null ? lv : named(top.getWindow().getDecorView(), p[1]));
            int pos = Integer.parseInt(p[2]);
            View row = list.getChildAt(pos - list.getFirstVisiblePosition());
            if (tap.startsWith("item:")) list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            else list.showContextMenuForChild(row);
        } else if (tap.startsWith("pref:")) {
            // pref:key (or title, for a sub-screen without key) clicks that settings entry in the list in front
            android.widget.ListView list = (android.widget.ListView) (dialog != null && dialog.isShowing()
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
            View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id(name)) : null;
            if (v == null) v = top.findViewById(id(name));
            ((TextView) v).setText(tap.substring(tap.indexOf('=') + 1));
        } else if (tap.startsWith("menu:")) {
            shadowOf(top).clickMenuItem(id(tap.substring(5)));
        } else {
            View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id(tap)) : null;
            if (v == null) v = top.findViewById(id(tap));
            if (v == null) throw new IllegalArgumentException("no view " + tap + " on " + top);
            v.performClick();
        }
        follow();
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

    /** The dialog in front: the last shown that still shows (a settings sub-screen stays under its entries' dialogs). */
    private static Dialog frontDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return ShadowDialog.getLatestDialog();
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
        Dialog dialog = frontDialog();
        if (dialog != null && dialog.isShowing()) {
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
