/*
 * Robolectric tests of the home screen that the launcher intent starts. They check its full-screen
 * window, its summary text and pictures, the ll2 view that changes visibility over time, the
 * summary overlay and how back closes it, the best-novels panel, the two outgoing links, and the
 * close_all broadcast and EXIT extra that finish screens. Each test starts from Launch, which
 * waits until every ImageView has a picture.
 */
package com.ixnotro.txtapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void launcherShowsHomeWithSummaryAndPictures() throws Exception {
        Activity home = Launch.launch();
        assertTrue(home instanceof firstActivity);
        // The window flags form a bit set, so the full-screen bit is tested with a mask.
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        InputStream in = home.getAssets().open("kholasematn.txt");
        // The summary view must show the whole kholasematn.txt asset, read with the platform's
        // default charset.
        assertEquals(new String(in.readAllBytes()), ((TextView) home.findViewById(R.id.kholase2)).getText().toString());
        for (int id : new int[] {R.id.bestnovelsimage, R.id.btnscrol, R.id.btnvaragh}) {
            assertNotNull(((ImageView) home.findViewById(id)).getDrawable());
        }
        View ll2 = home.findViewById(R.id.ll2);
        int before = ll2.getVisibility();
        // Only a change from the first visibility is required after 300 ms of looper time, not any
        // particular value.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ll2.getVisibility() != before);
    }

    @Test
    public void summaryOverlayOpensAndBackClosesItBeforeLeaving() throws Exception {
        // The controller is kept so that the test can later pause, stop and destroy this activity.
        ActivityController<? extends Activity> controller = Launch.control(Launch.launcherIntent());
        Activity home = controller.get();
        View title = home.findViewById(R.id.roman2);
        View overlay = home.findViewById(R.id.relkholase);
        View panel = home.findViewById(R.id.ll_kholase);
        title.performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A second tap on the title hides the overlay again, so the title toggles it.
        title.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        title.performClick();
        // A tap on the overlay itself is expected to hide both the overlay and its panel.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        title.performClick();
        // While the overlay is open, back only closes it. The next back leaves the screen.
        home.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Once the finished home screen is destroyed, ll2 blinks no more.
        View ll2 = home.findViewById(R.id.ll2);
        int blink = ll2.getVisibility();
        // Destroying the finished activity should stop ll2 from changing, which the 300 ms idle
        // below checks.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(blink, ll2.getVisibility());
    }

    @Test
    public void bestNovelsPanelSwapsWithTheHint() throws Exception {
        Activity home = Launch.launch();
        View panel = home.findViewById(R.id.rlta);
        View hint = home.findViewById(R.id.textehktar);
        // Each tap swaps which of the panel and the hint is visible. Showing the panel also sets
        // an animation on it.
        home.findViewById(R.id.bestnovelsimage).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, hint.getVisibility());
        assertNotNull(panel.getAnimation());
        home.findViewById(R.id.bestnovelsimage).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    @Test
    public void linksOpenTheChannelAndTheAuthorsApps() throws Exception {
        Activity home = Launch.launch();
        home.findViewById(R.id.saitbest).performClick();
        Intent channel = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        // The channel link opens the URI held in the chanel string resource.
        assertEquals(home.getString(R.string.chanel), channel.getDataString());
        home.findViewById(R.id.barnamenevis).performClick();
        Intent apps = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        // The second link opens an app-store URI, addressed by its scheme and the package that
        // handles it.
        assertEquals("bazaar", apps.getData().getScheme());
        assertEquals("com.farsitel.bazaar", apps.getPackage());
    }

    @Test
    public void closeAllBroadcastAndExitExtraFinishTheScreens() throws Exception {
        Activity home = Launch.launch();
        Activity cover = Launch.follow(home, R.id.tasvir, TasvirCover.class).get();
        // A second home activity, live alongside the first and the cover, must also close on the
        // broadcast.
        Activity other = Launch.launch();
        assertFalse(other.isFinishing());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("close_all"));
        // Runs the main looper so that the broadcast reaches its receivers before the checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertTrue(cover.isFinishing());
        // An intent carrying EXIT = true gives an activity that is already finishing right after
        // setup.
        assertTrue(Launch.start(Launch.launcherIntent().putExtra("EXIT", true)).isFinishing());
    }
}
