/*
 * Robolectric test of turntest, which btnvaragh opens from home. It checks the first page, that a
 * left tap on page 0 stays put, a turn forward and back, that repeated right taps end on the page
 * holding the novel's last line, and that back leads home. tap sends a DOWN and UP pair on one
 * half of the page.
 */
package com.ixnotro.txtapp;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TurnTest {
    @Test
    public void pagesTurnForwardAndBackWithinTheNovel() throws Exception {
        turntest reader = Launch.follow(Launch.launch(), R.id.btnvaragh, turntest.class).get();
        shadowOf(getMainLooper()).idle();
        String[] novel = new String(reader.getResources().openRawResource(R.raw.data1).readAllBytes()).split("\n");
        TextView page = (TextView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        String first = page.getText().toString();
        assertEquals(TextUtils.join("\n", Arrays.copyOfRange(novel, 0, turntest.linesPerPage)), first);
        tap(page, false);
        assertEquals(first, page.getText().toString());
        tap(page, true);
        assertEquals(TextUtils.join("\n", Arrays.copyOfRange(novel, turntest.linesPerPage, 2 * turntest.linesPerPage)), page.getText().toString());
        tap(page, false);
        assertEquals(first, page.getText().toString());
        // showPage clamps at the last page, (lines - 1) / linesPerPage, so extra taps stay there.
        // Ten taps reach the end only if the novel has at most 66 lines; with 40 lines, page 6 is
        // reached after six taps.
        for (int i = 0; i < 10; i++) {
            tap(page, true);
        }
        assertTrue(page.getText().toString().endsWith(novel[novel.length - 1]));
        reader.onBackPressed();
        assertEquals(firstActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reader.isFinishing());
    }

    /** A tap on the right half of the page, or on the left half. */
    static void tap(TextView page, boolean right) {
        // A quarter in from either edge, clear of the half-width line that onTouch compares
        // against.
        float x = right ? page.getWidth() * 0.75f : page.getWidth() * 0.25f;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        // Only ACTION_UP turns the page. The listener returns true on DOWN, so the view goes on to
        // receive the UP.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
    }
}
