/*
 * Walks the app's screens the way a user would. Each round builds the activity named by the
 * current intent and drives its lifecycle past create only if it did not finish in onCreate. It
 * then advances the main looper, answers any permission request, and advances the looper again
 * before recording the activity and saving its PNG. The next intent is taken from the activity, or
 * else from the application. The walk ends when no intent is started, when an intent leaves the
 * app's package, or after MAX_SCREENS rounds.
 */
package com.britevan.eyetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.britevan.eyetv.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app under Robolectric as Android would start it. It lays the sample air
 * (stubs/air) where the file device looks for transponder files, launches the manifest's launcher
 * activity, grants the permissions it asks for (as a user taps "Allow"), follows each activity the
 * app starts, writes a PNG of every screen to target/screens/ and prints the screen sequence.
 * Run it with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Bounds the walk, so activities that keep starting each other stop after 12 screens.
     */
    private static final int MAX_SCREENS = 12;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // discovery, were it reached, looks at this machine instead of the addresses the code names
        Settings.Device.DiscoveryAddress.setValue("127.0.0.1");
        // The files are laid down before launch, so they are already in place when the file device
        // looks for them.
        layAir(new File(Environment.getExternalStorageDirectory(), "Transponder"));

        File screens = new File("target/screens");
        screens.mkdirs();
        List<String> sequence = new ArrayList<>();

        // This is null when the manifest has no launcher activity, and then the loop never runs.
        Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (next != null && sequence.size() < MAX_SCREENS) {
            ComponentName component = next.getComponent();
            // An implicit intent, such as one for a browser, has no component, and an intent for
            // another package cannot be built here. Either one is recorded as leaving the app, and
            // the walk stops.
            if (component == null || !component.getPackageName().equals(context.getPackageName())) {
                sequence.add("(leaves the app: " + next.getAction() + " " + next.getDataString() + ")");
                break;
            }
            // asSubclass throws if the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
            Activity activity = controller.get();
            // Only create runs first. An activity that finishes in onCreate, for example one that
            // forwards to another screen, gets no further lifecycle calls and no PNG.
            controller.create();
            boolean shown = !activity.isFinishing();
            if (shown) {
                controller.start().postCreate(null).resume().visible();
            }
            // Two seconds of looper time let delayed posts run before permissions are granted.
            // Five more seconds let the activity react to the grant.
            idle(2);
            grantRequestedPermissions(activity);
            idle(5);

            // For example, the third screen with class MainActivity becomes "03-MainActivity".
            String name = String.format("%02d-%s", sequence.size() + 1, cls.getSimpleName());
            sequence.add(cls.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            if (shown) {
                writePng(activity, new File(screens, name + ".png"));
            }

            // Starts made through the application context are recorded on the application, not the
            // activity, so the application is checked second.
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity.getApplication()).getNextStartedActivity();
            }
        }
        System.out.println("Screens: " + String.join(" -> ", sequence));
        System.out.println("PNGs in " + screens.getAbsolutePath());
    }

    /**
     * Returns without doing anything when stubs/air is missing, since listFiles then returns null.
     * REPLACE_EXISTING lets a rerun overwrite files from the last run.
     */
    private static void layAir(File transponder) throws Exception {
        File air = new File("stubs/air");
        File[] files = air.listFiles();
        if (files == null) {
            return;
        }
        transponder.mkdirs();
        for (File f : files) {
            Files.copy(f.toPath(), new File(transponder, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Answers only the latest request. A new int array is all zeros, which equals
     * PackageManager.PERMISSION_GRANTED, so every permission is reported as allowed.
     */
    private static void grantRequestedPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void idle(int seconds) {
        // Advances the paused looper's clock by that many seconds, running every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The view is measured and laid out explicitly at 480 × 800, so each PNG has the same size
        // whatever display Robolectric reports.
        int width = 480, height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
