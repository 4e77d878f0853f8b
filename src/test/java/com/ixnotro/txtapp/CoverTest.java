/*
 * Robolectric tests for the cover screen that a tap on R.id.tasvir opens from home. The first test
 * expects a ZoomImageView as the only thing placed in the content frame, showing bg1, and expects
 * back to start firstActivity and finish. The second sends synthetic pinches and a drag through
 * dispatchTouchEvent and reads the picture's image matrix to check that zoom stays between the
 * fitted size and six times it. The helpers build single-finger events and two-finger events whose
 * fingers sit one on each side of the view's centre.
 */
package com.ixnotro.txtapp;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoverTest {
    @Test
    public void coverShowsTheZoomablePictureAndBackReturnsHome() throws Exception {
        Activity home = Launch.launch();
        Activity cover = Launch.follow(home, R.id.tasvir, TasvirCover.class).get();
        // Opening the cover is expected to finish the home screen as well.
        assertTrue(home.isFinishing());
        ZoomImageView picture = (ZoomImageView) ((ViewGroup) cover.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.bg1, shadowOf(picture.getDrawable()).getCreatedFromResId());
        cover.onBackPressed();
        assertEquals(firstActivity.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cover.isFinishing());
    }

    @Test
    public void pinchStaysBetweenTheFittedSizeAndSixTimesItAndOneFingerDrags() throws Exception {
        Activity cover = Launch.follow(Launch.launch(), R.id.tasvir, TasvirCover.class).get();
        // Runs queued main-thread work so that the view has a size and its matrix has been fitted
        // before anything is read.
        shadowOf(getMainLooper()).idle();
        ZoomImageView picture = (ZoomImageView) ((ViewGroup) cover.findViewById(android.R.id.content)).getChildAt(0);
        // The same rule as ZoomImageView.onSizeChanged: the smaller ratio lets the whole picture
        // fit. For example, a 1080x1920 view and a 540x1200 picture give min(2.0, 1.6) = 1.6.
        float fitted = Math.min((float) picture.getWidth() / picture.getDrawable().getIntrinsicWidth(),
                (float) picture.getHeight() / picture.getDrawable().getIntrinsicHeight());
        assertEquals(fitted, scale(picture), 0.001f);
        // A span growing from 100 to 3000 asks for 30 times, but onScale caps zoom at maxZoom, so
        // the result being 6 times fitted means the cover's max zoom is 6.
        pinch(picture, 100, 3000);
        assertEquals(6 * fitted, scale(picture), 0.001f);
        // The drag should move the picture by exactly 40 only if keepInside then shifts it by 0,
        // which holds while the zoomed picture overhangs the view by more than 40 on each side.
        float left = translateX(picture);
        touch(picture, MotionEvent.ACTION_DOWN, 100, 100);
        // One finger and no scale in progress, so ZoomImageView translates by 140 - 100 = 40 from
        // the point that ACTION_DOWN stored.
        touch(picture, MotionEvent.ACTION_MOVE, 140, 100);
        touch(picture, MotionEvent.ACTION_UP, 140, 100);
        assertEquals(left + 40, translateX(picture), 0.001f);
        // Pinching down by the same ratio hits the lower clamp of 1 in onScale, which is the
        // fitted size again.
        pinch(picture, 3000, 100);
        assertEquals(fitted, scale(picture), 0.001f);
    }

    /**
     * The matrix holds only uniform scale and translation, so MSCALE_X is the scale factor.
     */
    static float scale(View picture) {
        return values(picture)[Matrix.MSCALE_X];
    }

    static float translateX(View picture) {
        return values(picture)[Matrix.MTRANS_X];
    }

    /**
     * The image matrix as nine floats in row-major order, indexed by the Matrix.M* constants.
     */
    static float[] values(View picture) {
        float[] values = new float[9];
        ((ZoomImageView) picture).getImageMatrix().getValues(values);
        return values;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Two fingers about the view's centre move from one span to another in ten steps. */
    static void pinch(View view, float fromSpan, float toSpan) {
        // The midpoint of the two fingers, so the pinch's focus stays at the view's centre.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(start, MotionEvent.ACTION_DOWN, 1, cx, cy, fromSpan));
        // Pointer index 1 is packed into the action's index bits; only with this second pointer
        // down can ScaleGestureDetector start a scale.
        view.dispatchTouchEvent(event(start, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, fromSpan));
        for (int step = 1; step <= 10; step++) {
            // The span moves in even steps 10 ms apart. For 100 to 3000, step 5 gives 100 + 2900 *
            // 5 / 10 = 1550.
            view.dispatchTouchEvent(event(start + step * 10, MotionEvent.ACTION_MOVE, 2, cx, cy, fromSpan + (toSpan - fromSpan) * step / 10));
        }
        // Pointer 1 lifts, so ZoomImageView's ACTION_POINTER_UP branch keeps following pointer 0
        // from where it is.
        view.dispatchTouchEvent(event(start + 110, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, toSpan));
        view.dispatchTouchEvent(event(start + 120, MotionEvent.ACTION_UP, 1, cx, cy, toSpan));
    }

    /**
     * Builds an event with the given number of fingers. Their ids are 0 upward, and the first two
     * sit span / 2 left and right of the centre, so the distance between them equals the span.
     */
    static MotionEvent event(long time, int action, int fingers, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the pointer arrays come meta state 0, button state 0, x and y precision 1, device
        // 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
