package com.ixnotro.txtapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app's start. Robolectric is its host here: `mvn -q test -Dtest=Launch` starts the activity
 * that the manifest names MAIN/LAUNCHER, as Android's launcher does, prints the texts that the
 * screen shows and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /** The intent with which Android's launcher starts the app: the PackageManager's, not a class name. */
    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    static Activity launch() throws Exception {
        return start(launcherIntent());
    }

    /**
     * Starts the activity that the intent names and waits for its pictures, so that no picture is
     * still loading when a test ends and the next test clears the main looper under it.
     */
    static Activity start(Intent intent) throws Exception {
        return control(intent).get();
    }

    /** As start, but hands back the controller, for a test that takes the activity on through its lifecycle. */
    static ActivityController<? extends Activity> control(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        awaitImages(controller.get().getWindow().getDecorView());
        return controller;
    }

    /** Taps the view with this id and starts the activity that the tap asks for, as Android would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Glide decodes on its own threads: idles the main looper until every ImageView has a picture, for 10 s at most. */
    static void awaitImages(View root) throws InterruptedException {
        List<ImageView> images = new ArrayList<>();
        collect(root, ImageView.class, images);
        long end = System.currentTimeMillis() + 10000;
        while (images.stream().anyMatch(image -> image.getDrawable() == null) && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View screen = activity.getWindow().getDecorView();
        List<TextView> texts = new ArrayList<>();
        collect(screen, TextView.class, texts);
        System.out.println("Started " + activity.getClass().getSimpleName() + "; the screen shows:");
        for (TextView text : texts) {
            if (text.isShown()) {
                System.out.println("  " + text.getText());
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved a picture of the screen as target/screen.png");
    }
}
