package com.taldevio.run;

import android.app.Application;

import com.taldevio.lib.DRApp;

import java.util.function.Consumer;

/**
 * For tries of screens that the app opens only after its start (-Dsetup=com.taldevio.run.AppVariant): the product
 * variant as the start leaves it (DRApp.configureForPackage), or the one named by -Dvariant (4: the driver product).
 * Until then every screen closes at once (appVariant -1).
 */
public class AppVariant implements Consumer<Application> {
    @Override
    public void accept(Application app) {
        String variant = System.getProperty("variant", "");
        if (variant.isEmpty()) ((DRApp) app).configureForPackage();
        else DRApp.appVariant = Integer.parseInt(variant);
    }
}
