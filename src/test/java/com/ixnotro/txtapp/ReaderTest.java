/*
 * Robolectric tests of ScrollRoman, the list reader that btnscrol opens from home. The first test
 * checks that the rows match the lines of raw data1, that a tapped line is shown for three
 * seconds, and that back leads home. The rest use the settings popup behind seting_: a brightness
 * bar and system checkbox saved in the config preferences, a font size saved as progress plus 14
 * and shown at half size, and colour swatches. The last test reopens the reader to check that the
 * colour mode and the last tapped row are restored. openReader and openSettings run the main
 * looper after each step so that posted work has finished before any check.
 */
package com.ixnotro.txtapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Opens the reader from a newly launched home, so each call also leaves a new home activity
     * behind.
     */
    static ActivityController<ScrollRoman> openReader() throws Exception {
        ActivityController<ScrollRoman> reader = Launch.follow(Launch.launch(), R.id.btnscrol, ScrollRoman.class);
        shadowOf(getMainLooper()).idle();
        return reader;
    }

    static TextView row(ScrollRoman reader, int position) {
        ListView list = reader.findViewById(R.id.list_roman);
        // Builds the row straight from the adapter with no view to reuse, so the check does not
        // depend on which rows the list has laid out.
        return (TextView) list.getAdapter().getView(position, null, list);
    }

    static PopupWindow openSettings(ScrollRoman reader) {
        reader.findViewById(R.id.seting_).performClick();
        // The popup is not part of the activity's views, so it is taken from the application
        // shadow as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        shadowOf(getMainLooper()).idle();
        return popup;
    }

    @Test
    public void readerListsTheNovelAndShowsATappedLineForThreeSeconds() throws Exception {
        ScrollRoman reader = openReader().get();
        // The expected rows are the raw resource split on newlines, the same way turntest splits
        // it.
        String[] novel = new String(reader.getResources().openRawResource(R.raw.data1).readAllBytes()).split("\n");
        ListView list = reader.findViewById(R.id.list_roman);
        assertEquals(novel.length, list.getAdapter().getCount());
        assertEquals(novel[2], row(reader, 2).getText().toString());
        // No size saved yet: 29, shown halved.
        assertEquals(14f, row(reader, 2).getTextSize(), 0.01f);
        // Position 3 and id 3, with no row view, as a tap on the fourth line.
        list.performItemClick(null, 3, 3);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.ll_dialog_save).getVisibility());
        assertEquals(novel[3], ((TextView) reader.findViewById(R.id.dialog_save)).getText().toString());
        // After exactly 3000 ms of looper time the line's box must be gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, reader.findViewById(R.id.ll_dialog_save).getVisibility());
        reader.onBackPressed();
        assertEquals(firstActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void brightnessBarMapsAndSavesAndTheBoxFollowsTheSystem() throws Exception {
        ScrollRoman reader = openReader().get();
        View settings = openSettings(reader).getContentView();
        SeekBar bar = settings.findViewById(R.id.read_bright_adjust_group_id);
        CheckBox box = settings.findViewById(R.id.checkBox);
        SharedPreferences prefs = reader.getSharedPreferences("config", 0);
        bar.setProgress(40);
        // Both asserted points fit (progress + 10) / 100: 40 gives 0.5, and 0 gives 0.1 below.
        assertEquals(0.5f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.5f, prefs.getFloat("light", -1), 0.001f);
        Settings.System.putInt(reader.getContentResolver(), "screen_brightness", 51);
        // Checking the box switches to the system brightness: 51 out of the 0 to 255 range gives
        // 51 / 255 = 0.2.
        box.performClick();
        assertTrue(prefs.getBoolean("light_userSys", false));
        assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // Unchecking restores the brightness saved from the bar, 0.5.
        box.performClick();
        assertFalse(prefs.getBoolean("light_userSys", true));
        assertEquals(0.5f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        box.performClick();
        // Moving the bar while the box is checked is expected to uncheck it and apply the bar's
        // 0.1.
        bar.setProgress(0);
        assertFalse(box.isChecked());
        assertEquals(0.1f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // The next open applies the saved brightness and puts the bar back where it was.
        ScrollRoman again = openReader().get();
        assertEquals(0.1f, again.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0, ((SeekBar) openSettings(again).getContentView().findViewById(R.id.read_bright_adjust_group_id)).getProgress());
    }

    @Test
    public void fontSizeIsSavedAsProgressPlus14AndShownHalved() throws Exception {
        ScrollRoman reader = openReader().get();
        PopupWindow popup = openSettings(reader);
        SeekBar size = popup.getContentView().findViewById(R.id.read_font_size);
        // Progress 15 plus 14 gives the default 29. Progress 20 saves 34, shown halved as 17.
        assertEquals(15, size.getProgress());
        size.setProgress(20);
        assertEquals(34, reader.getSharedPreferences("config", 0).getInt("font_size", 0));
        assertEquals(17f, row(reader, 0).getTextSize(), 0.01f);
        // Picking a text colour closes the popup.
        popup.getContentView().findViewById(R.id.black_txt).performClick();
        assertFalse(popup.isShowing());
        PopupWindow second = openSettings(reader);
        // The menu key sent to the popup's root view also closes it.
        second.getContentView().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(second.isShowing());
    }

    @Test
    public void swatchesPickTheColourModesAndPauseSavesModeAndRow() throws Exception {
        ActivityController<ScrollRoman> controller = openReader();
        ScrollRoman reader = controller.get();
        View settings = openSettings(reader).getContentView();
        View background = reader.findViewById(R.id.poshtzamine);
        // Each swatch sets the background drawable or colour, and some also set the row text
        // colour; color5, the last, is the mode the reopened reader must restore.
        settings.findViewById(R.id.color12).performClick();
        assertEquals(R.drawable.bg3, shadowOf(background.getBackground()).getCreatedFromResId());
        assertEquals(Color.parseColor("#a9a8a8"), row(reader, 0).getCurrentTextColor());
        settings.findViewById(R.id.color1).performClick();
        assertEquals(Color.WHITE, ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(Color.BLACK, row(reader, 0).getCurrentTextColor());
        settings.findViewById(R.id.color13).performClick();
        assertEquals(R.drawable.bg2, shadowOf(background.getBackground()).getCreatedFromResId());
        settings.findViewById(R.id.color15).performClick();
        assertEquals(R.drawable.bg5, shadowOf(background.getBackground()).getCreatedFromResId());
        settings.findViewById(R.id.color5).performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(Color.parseColor("#5e5e5e"), row(reader, 0).getCurrentTextColor());
        ((ListView) reader.findViewById(R.id.list_roman)).performItemClick(null, 12, 12);
        controller.pause().stop().destroy();

        // The next open scrolls to the saved row and applies the saved mode; a tap on row 0 is not saved.
        ActivityController<ScrollRoman> second = openReader();
        ScrollRoman again = second.get();
        ListView list = again.findViewById(R.id.list_roman);
        // The reopened list starts at the saved row, with the black background and the #5e5e5e
        // text.
        assertEquals(12, list.getFirstVisiblePosition());
        assertEquals(Color.BLACK, ((ColorDrawable) again.findViewById(R.id.poshtzamine).getBackground()).getColor());
        assertEquals(Color.parseColor("#5e5e5e"), row(again, 0).getCurrentTextColor());
        list.performItemClick(null, 0, 0);
        second.pause();
        // Row 0 was tapped before this pause, yet the saved row is still 12.
        assertEquals(12, RuntimeEnvironment.getApplication().getSharedPreferences("sp_int_row", 0).getInt("sp_int_row", -1));
    }
}
