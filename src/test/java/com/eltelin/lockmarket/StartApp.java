package com.eltelin.lockmarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start (README): the app run as its users run it, with Robolectric as its host. This class
 * does the host's part and no more: the stand-in server, the stand-in theme installed, a signing
 * certificate for the package (not the expected one), the launcher's icons of the app tapped in
 * turn, the services and activities the app starts run as Android runs them (an activity that
 * finishes in onCreate is never shown), a few taps on the views named below, the screen turned
 * off; each screen shown is saved as a PNG under target/start/.
 * Not part of the test run: {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LockerDaemonServiceTest.NotForeground.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final File OUT = new File("target/start");
    /** What the user taps on a screen, by view id name, when the screen has it. */
    private static final String[] TAPS = {"unlock_settings", "setting_about"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> running = new HashMap<String, Service>();
    private int shots = 0;

    @Test
    public void start() throws Exception {
        StandInServer.startIfFree(StandInServer.PORT);
        Device.setUp(app);
        StubTheme.install(app);
        OUT.mkdirs();
        for (File old : OUT.listFiles()) {
            old.delete();
        }

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> icons = app.getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo icon : icons) {
            System.out.println("launcher: tap " + icon.activityInfo.name);
            Activity screen = open(new Intent(main).setComponent(new ComponentName(app, icon.activityInfo.name))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
            for (String tap : TAPS) {
                int id = app.getResources().getIdentifier(tap, "id", app.getPackageName());
                View view = screen == null || id == 0 ? null : screen.findViewById(id);
                if (view != null) {
                    System.out.println("tap " + tap);
                    view.performClick();
                    Activity next = runStarted();
                    screen = next != null ? next : screen;
                }
            }
        }

        System.out.println("power button: screen off");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runStarted();
        System.out.println(shots + " screenshots in " + OUT.getAbsolutePath());
    }

    /** Runs the services and activities started so far; returns the last activity shown. */
    private Activity runStarted() throws Exception {
        Activity last = null;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (service == null && activity == null) {
                return last;
            }
            if (service != null) {
                String name = service.getComponent().getClassName();
                if (!app.getPackageName().equals(service.getComponent().getPackageName())) {
                    // as a device does: a service of a package that is not installed does not start
                    System.out.println("service " + name + ": its package is not installed, not started");
                } else if (!running.containsKey(name)) {
                    System.out.println("service " + name + " runs");
                    running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service)
                            .create().startCommand(0, running.size() + 1).get());
                } else {
                    running.get(name).onStartCommand(service, 0, running.size() + 1);
                }
            }
            if (activity != null) {
                Activity shown = open(activity);
                last = shown != null ? shown : last;
            }
        }
    }

    /** Creates the activity; one that finishes in onCreate closes, any other is shown and saved. */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // as a device would: the app stops; the start goes on with the next step
            System.out.println(intent.getComponent().getClassName() + " is not in the build: the app stops");
            return null;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        Activity activity = controller.get();
        if (activity.isFinishing()) {
            controller.destroy();
            System.out.println(type.getSimpleName() + " finished in onCreate: not shown");
            runStarted();
            return null;
        }
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File file = new File(OUT, String.format("%02d-%s.png", ++shots, type.getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(type.getSimpleName() + " shown: " + file);
        return activity;
    }
}
