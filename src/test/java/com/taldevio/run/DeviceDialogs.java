/*
 * Stands in for the device's handling of an activity's managed dialogs: one dialog is kept per id,
 * built through the activity's onCreateDialog on first use and reused after. showDialog creates
 * that dialog before onPrepareDialog and then shows it. dismissDialog only hides it, while
 * removeDialog drops it so the next showDialog builds a new one.
 */
package com.taldevio.run;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's part for an activity's managed dialogs: as Activity.showDialog does on a device, a dialog is created
 * (its content installed) before onPrepareDialog fills it; Robolectric's own showDialog prepares it first.
 */
@Implements(Activity.class)
public class DeviceDialogs extends ShadowActivity {

    @RealObject
    private Activity activity;
    /**
     * Dialogs by id for this one activity, since each shadow belongs to a single real activity.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            // When onCreateDialog gives null, nothing is cached, so the next showDialog with this
            // id asks it again.
            if (dialog == null) {
                return false;
            }
            // create() installs the content first, so onPrepareDialog finds its views.
            dialog.create();
            dialogs.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
        dialog.show();
        return true;
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        // The dialog stays cached, so a later showDialog prepares and shows the same instance.
        if (dialogs.containsKey(id)) dialogs.get(id).dismiss();
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = dialogs.remove(id);
        if (dialog != null) dialog.dismiss();
    }
}
