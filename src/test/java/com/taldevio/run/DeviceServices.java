package com.taldevio.run;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

/**
 * The system's part for this app's services, as on a device: a started service is created once and then gets each
 * start's intent (onStartCommand), after the caller's step; a binding gets the service's binder once it runs (at
 * once with BIND_AUTO_CREATE); a service that is stopped, or stops itself, is destroyed and its bindings are told.
 * Each start and stop is still recorded as Robolectric records it; other apps' services are only recorded.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class DeviceServices extends ShadowContextImpl {

    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static final Map<String, IBinder> binders = new HashMap<>();
    private static final Map<ServiceConnection, Intent> bindings = new LinkedHashMap<>();
    private static int startId;

    /** A new application (TestDRApp) starts with no services running. */
    public static void reset() {
        running.clear();
        binders.clear();
        bindings.clear();
        startId = 0;
    }

    @Implementation
    @Override
    protected ComponentName startService(final Intent service) {
        ComponentName recorded = super.startService(service);
        final String name = ours(service);
        if (name != null) post(() -> {
            boolean created = running.containsKey(name);
            ServiceController<? extends Service> controller = controller(name, service);
            controller.withIntent(service).startCommand(0, ++startId);
            if (!created) connect(name);
        });
        return recorded;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent service) {
        return startService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        super.stopService(service);
        String name = ours(service);
        if (name == null || !running.containsKey(name)) return false;
        post(() -> destroy(name));
        return true;
    }

    @Implementation
    @Override
    protected boolean bindService(final Intent service, final ServiceConnection connection, int flags) {
        final String name = ours(service);
        if (name == null) return super.bindService(service, connection, flags);
        bindings.put(connection, service);
        if (running.containsKey(name) || (flags & Context.BIND_AUTO_CREATE) != 0) post(() -> {
            controller(name, service);
            if (bindings.containsKey(connection)) connection.onServiceConnected(component(name), binder(name, service));
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        if (bindings.remove(connection) == null) super.unbindService(connection);
    }

    /** A service that stops itself (stopSelf) is destroyed as on a device. */
    @Implements(Service.class)
    public static class SelfStop extends ShadowService {
        @RealObject
        private Service self;

        @Implementation
        @Override
        protected void stopSelf() {
            super.stopSelf();
            final String name = self.getClass().getName();
            post(() -> {
                if (running.containsKey(name) && running.get(name).get() == self) destroy(name);
            });
        }
    }

    /** The class name of this app's service that the intent names, or null. */
    private static String ours(Intent service) {
        ComponentName c = service.getComponent();
        return c != null && c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()) ? c.getClassName() : null;
    }

    private static ComponentName component(String name) {
        return new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), name);
    }

    private static ServiceController<? extends Service> controller(String name, Intent intent) {
        ServiceController<? extends Service> controller = running.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(name, controller);
            controller.create();
        }
        return controller;
    }

    private static IBinder binder(String name, Intent intent) {
        if (!binders.containsKey(name)) binders.put(name, running.get(name).get().onBind(intent));
        return binders.get(name);
    }

    /** The bindings made before the service ran get its binder. */
    private static void connect(String name) {
        for (Map.Entry<ServiceConnection, Intent> b : new LinkedHashMap<>(bindings).entrySet()) {
            if (name.equals(ours(b.getValue()))) b.getKey().onServiceConnected(component(name), binder(name, b.getValue()));
        }
    }

    private static void destroy(String name) {
        ServiceController<? extends Service> controller = running.remove(name);
        if (controller == null) return;
        if (binders.remove(name) != null) {
            for (Map.Entry<ServiceConnection, Intent> b : new LinkedHashMap<>(bindings).entrySet()) {
                if (name.equals(ours(b.getValue()))) b.getKey().onServiceDisconnected(component(name));
            }
        }
        controller.destroy();
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
