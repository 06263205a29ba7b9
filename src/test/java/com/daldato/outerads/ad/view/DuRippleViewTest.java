/*
 * Robolectric tests for DuRippleView used the way a host view would use it. Host forwards each
 * touch to the ripple and draws the ripple over its children; touch sends synthetic events
 * straight to a host, and drawFrames renders a number of frames into a bitmap. Native graphics
 * mode makes the drawn pixels real, so colours and shapes can be read back, and the tests expect
 * ripples to grow and fade over drawn frames. isHandleable is the check for whether a ripple is
 * under way.
 */
package com.daldato.outerads.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuRippleViewTest {
    private Activity activity;

    /**
     * The caller's part: a view that forwards its touches to the ripple and draws it.
     */
    static class Host extends FrameLayout {
        /**
         * Each host owns one ripple, created with the host itself as its view.
         */
        final DuRippleView ripple = new DuRippleView(this);

        Host(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            ripple.onTouchEvent(event);
            // Returning true claims the gesture, so the host keeps getting the move, up and cancel
            // events that follow a down.
            return true;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // Drawing the ripple after the children puts it on top of them.
            ripple.draw(canvas);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Host host() {
        Host host = new Host(activity);
        // The fixed 400 x 300 size gives known bounds: (200, 150) is the centre and (-10, 100)
        // lies outside on the left.
        activity.setContentView(host, new ViewGroup.LayoutParams(400, 300));
        shadowOf(activity.getMainLooper()).idle();
        return host;
    }

    private static void touch(View host, int action, float x, float y) {
        // Events go straight to the host, so x and y are in its own coordinates; down and event
        // times are both zero.
        host.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws frames as the host would, and returns the last one. */
    private static Bitmap drawFrames(View host, int frames) {
        Bitmap bitmap = Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++) {
            // Clearing before each draw leaves only the last frame's pixels in the bitmap.
            bitmap.eraseColor(Color.TRANSPARENT);
            host.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    @Test
    public void pressStartsRippleExceptOnClickableChildOrWhenOff() {
        Host host = host();
        Button child = new Button(activity);
        // The button covers the top-left 100 x 100, so the press at (50, 50) lands on it and the
        // one at (300, 200) on empty host space.
        host.addView(child, new FrameLayout.LayoutParams(100, 100));
        shadowOf(activity.getMainLooper()).idle();
        touch(host, MotionEvent.ACTION_DOWN, 50, 50);
        assertFalse(host.ripple.isHandleable());
        touch(host, MotionEvent.ACTION_DOWN, 300, 200);
        assertTrue(host.ripple.isHandleable());

        Host disabled = host();
        // A disabled host, and a ripple after disableRipple, are expected to start nothing even
        // for a press on empty space.
        disabled.setEnabled(false);
        touch(disabled, MotionEvent.ACTION_DOWN, 300, 200);
        assertFalse(disabled.ripple.isHandleable());

        Host off = host();
        off.ripple.disableRipple();
        touch(off, MotionEvent.ACTION_DOWN, 300, 200);
        assertFalse(off.ripple.isHandleable());
    }

    @Test
    public void movingOutLiftingOrCancellingReleasesRippleUntilItFades() {
        // Each row is an action, x and y; the move to (-10, 100) leaves the host's bounds, while
        // up and cancel end the gesture in place.
        float[][] releases = {{MotionEvent.ACTION_MOVE, -10, 100}, {MotionEvent.ACTION_UP, 100, 100},
                {MotionEvent.ACTION_CANCEL, 100, 100}};
        for (float[] release : releases) {
            Host host = host();
            touch(host, MotionEvent.ACTION_DOWN, 100, 100);
            touch(host, MotionEvent.ACTION_MOVE, 150, 120);
            // Thirty frames with the finger still down keep the ripple under way; thirty more
            // after the release are expected to let it fade out.
            drawFrames(host, 30);
            assertTrue(host.ripple.isHandleable());
            touch(host, (int) release[0], release[1], release[2]);
            drawFrames(host, 30);
            assertFalse(host.ripple.isHandleable());
        }
    }

    @Test
    public void rippleDrawsSquareOrRoundedInItsColours() {
        Host square = host();
        square.ripple.setRippleColor(Color.RED);
        // The centre lies about 197 px from the press at (10, 100) and the corner (0, 0) about 100
        // px, so 130 frames are expected to grow the ripple over both.
        touch(square, MotionEvent.ACTION_DOWN, 10, 100);
        Bitmap frame = drawFrames(square, 130);
        assertEquals(Color.RED, frame.getPixel(200, 150));
        assertEquals(Color.RED, frame.getPixel(0, 0));

        Host rounded = host();
        rounded.ripple.setRippleColor(Color.BLUE);
        rounded.ripple.setRippleBackgroud(Color.GREEN);
        rounded.ripple.setRippleCornerRadius(60);
        touch(rounded, MotionEvent.ACTION_DOWN, 10, 100);
        frame = drawFrames(rounded, 130);
        assertEquals(Color.BLUE, frame.getPixel(200, 150));
        // A 60 px corner radius clips the ripple, so the corner pixel stays transparent.
        assertEquals(Color.TRANSPARENT, frame.getPixel(0, 0));

        // The background is left at its default, transparent.
        Host clear = host();
        clear.ripple.setRippleColor(Color.BLUE);
        clear.ripple.setRippleCornerRadius(60);
        touch(clear, MotionEvent.ACTION_DOWN, 10, 100);
        assertEquals(Color.BLUE, drawFrames(clear, 130).getPixel(200, 150));
    }

    @Test
    public void guideRipplePlaysThreePressesThenCancel() {
        Host host = host();
        host.ripple.setRippleColor(Color.RED);
        host.ripple.drawGuideRipple();
        for (int press = 0; press < 3; press++) {
            // Presses are spaced 800 ms apart on the looper's clock; the first runs at once.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(press == 0 ? 0 : 800));
            // Each press starts a new ripple that reaches 100 px out within 30 frames.
            assertEquals(Color.TRANSPARENT, drawFrames(host, 1).getPixel(300, 150));
            // (300, 150) lies 100 px right of the host's centre.
            assertEquals(Color.RED, drawFrames(host, 30).getPixel(300, 150));
        }
        // The extra 1600 ms lets the rest of the guide run, and after 30 more frames no ripple is
        // expected to remain.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1600));
        drawFrames(host, 30);
        assertFalse(host.ripple.isHandleable());
    }

    @Test
    public void longPressClicksTheListItemOnceTheRippleFades() {
        final List<Host> hosts = new ArrayList<>();
        ListView list = new ListView(activity);
        // Resource id 0 is never inflated, because getView is overridden to hand out a 400 x 100
        // Host for each row.
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[]{"a", "b", "c"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Host host = new Host(activity);
                host.setLayoutParams(new ListView.LayoutParams(400, 100));
                hosts.add(host);
                return host;
            }
        });
        final int[] itemClicked = {-1};
        list.setOnItemClickListener((parent, view, position, id) -> itemClicked[0] = position);
        activity.setContentView(list);
        shadowOf(activity.getMainLooper()).idle();
        // Child 1 is the second row, so the item click expected below carries position 1.
        Host host = (Host) list.getChildAt(1);
        final boolean[] clicked = {false};
        host.setOnClickListener(v -> clicked[0] = true);

        touch(host, MotionEvent.ACTION_DOWN, 100, 50);
        host.ripple.onLongClick();
        touch(host, MotionEvent.ACTION_UP, 100, 50);
        drawFrames(host, 30);
        // The clicks are expected to be posted to the main looper rather than made during the
        // draws, so neither shows until idle() runs.
        assertEquals(-1, itemClicked[0]);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, itemClicked[0]);
        assertTrue(clicked[0]);
    }
}
