package com.eltelin.lockmarket;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/**
 * Installs the stand-in theme package (stubs/theme, built by aapt into target/stub-theme.apk) in
 * Robolectric's PackageManager, so that getResourcesForApplication and createPackageContext give
 * its resources, as for a theme installed on a device.
 */
public final class StubTheme {
    public static final String PACKAGE = "com.eltelin.locker.stubtheme";
    public static final File APK = new File("target/stub-theme.apk");

    private StubTheme() {
    }

    /**
     * Installs the package and returns its resources.
     */
    public static Resources install(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = PACKAGE;
        app.sourceDir = APK.getAbsolutePath();
        app.publicSourceDir = app.sourceDir;
        // Read before the package is installed: once installed, the shadow answers from its map.
        Resources resources = pm.getResourcesForApplication(app);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 1;
        info.applicationInfo = app;
        installAsTheme(pm, info);
        ShadowPackageManager.resources.put(PACKAGE, resources);
        return resources;
    }

    /**
     * Installs a package with the activity by which the lock and the market find a theme
     * (action com.eltelin.locker.theme, category INFO).
     */
    public static void installAsTheme(PackageManager pm, PackageInfo info) {
        shadowOf(pm).installPackage(info);
        ComponentName themeInfo = new ComponentName(info.packageName, info.packageName + ".ThemeInfo");
        shadowOf(pm).addActivityIfNotPresent(themeInfo);
        IntentFilter filter = new IntentFilter("com.eltelin.locker.theme");
        filter.addCategory("android.intent.category.INFO");
        shadowOf(pm).addIntentFilterForActivity(themeInfo, filter);
    }
}
