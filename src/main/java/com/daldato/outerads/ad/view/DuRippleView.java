/*
 * Draws a touch ripple for a host view, which must forward its touch events, draw calls and long
 * clicks to this helper. A press sets a starting alpha, circle centre and radius, each with a
 * per-draw velocity. Each draw paints the tinted background and the circle, advances those values
 * and invalidates the view, so drawing repeats. Lifting, cancelling or leaving the view reverses
 * the alpha and speeds up the circle until it fades out. At that point a recorded long press
 * becomes a click. drawGuideRipple replays synthetic presses to show the effect without a user.
 */
package com.daldato.outerads.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

public class DuRippleView {
    private final View view;
    private final Paint paint;

    private boolean isHandling;
    private boolean isLongPressed;

    private float alpha;
    private float alphaVelocity;
    private float targetAlpha;

    private float centerX;
    private float centerXVelocity;
    private float targetCenterX;

    private float touchY;
    private float radius;
    private float radiusVelocity;
    private float maxRadius;
    private RectF rect;
    private float cornerRadius;

    private int viewWidth;
    private int viewHeight;
    private boolean rippleEnabled;

    private int rippleDuration;
    private int expandDuration;
    private int fadeDuration;

    /**
     * This field is static, so the 200 ms long-click debounce is shared by every instance.
     */
    private static long lastLongClickTime;
    /**
     * This field is static and filled on the first press of any instance, then reused.
     */
    private static int screenWidth;

    private int rippleColor = Color.TRANSPARENT;
    private boolean isGuiding = false;
    /**
     * Milliseconds between guide presses; while guiding, it also serves as the ripple duration.
     */
    private int guideInterval = 800;

    public DuRippleView(View v) {
        this.rippleEnabled = true;
        v.setClickable(true);
        this.view = v;

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    /**
     * The release runs at most once per press, because it needs alpha still rising. It sets alpha
     * to its 0.1 peak, flips the fade toward 0, and scales the centre and radius speeds by
     * rippleDuration / expandDuration, e.g. 1000 / 200 = 5 times faster.
     */
    private void startRelease() {
        if (isHandling && alphaVelocity > 0) {
            alpha = 0.1f;
            alphaVelocity = -alphaVelocity;
            targetAlpha = 0f;
            centerXVelocity = centerXVelocity * rippleDuration / expandDuration;
            radiusVelocity = radiusVelocity * rippleDuration / expandDuration;
        }
    }

    /**
     * Coordinates are relative to parent, and each recursion subtracts the child's left and top.
     * Bounds are strict, so a touch exactly on an edge misses. Only visible children count, and a
     * nested ViewGroup matches only through a clickable descendant, never through its own
     * clickability.
     */
    private boolean hitTestChildren(ViewGroup parent, float x, float y) {
        int childCount = parent.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    if (child instanceof ViewGroup) {
                        if (x < child.getRight() && x > child.getLeft() && y < child.getBottom() && y > child.getTop()) {
                            if (hitTestChildren((ViewGroup) child, x - child.getLeft(), y - child.getTop())) {
                                return true;
                            }
                        }
                    } else if (child.isClickable() && x < child.getRight() && x > child.getLeft() && y < child.getBottom() && y > child.getTop()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void performItemClick() {
        // Any exception, including a parent that is not a View or an error inside the listener, is
        // caught and printed.
        try {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> adapterView = (AdapterView<?>) parent;
                int index = adapterView.getPositionForView(view);
                AdapterView.OnItemClickListener clickListener = adapterView.getOnItemClickListener();
                if (clickListener != null) {
                    clickListener.onItemClick(adapterView, view, index, adapterView.getItemIdAtPosition(index));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void disableRipple() {
        rippleEnabled = false;
    }

    public final void draw(Canvas canvas) {
        // Draws nothing when idle or disabled. Painting happens only when the host calls this from
        // its own drawing.
        if (isHandling && rippleEnabled) {
            canvas.save();
            int scrollX = view.getScrollX();
            int scrollY = view.getScrollY();
            if (scrollX != 0 || scrollY != 0) {
                // The host canvas is already shifted by the scroll offset, so translating back
                // keeps the ripple on the visible area.
                canvas.translate(scrollX, scrollY);
            }

            // reset clears the SRC_IN transfer mode left by the rounded branch of the previous
            // draw, so the background is not masked.
            paint.reset();
            paint.setAntiAlias(true);

            paint.setColor(this.rippleBackgroud);
            if (cornerRadius == 0) {
                // At the 0.1 peak the background is painted at alpha (int)(0.1 * 255) = 25.
                paint.setAlpha((int) (alpha * 255));
                canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
            } else {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }

            alpha = alpha + alphaVelocity;
            if (alphaVelocity < 0) {
                // When the fading alpha drops below 0, the ripple ends: isHandling turns false so
                // later draws stop invalidating, and a long press recorded meanwhile is posted as
                // a click.
                if (alpha < targetAlpha) {
                    alpha = targetAlpha;
                    isHandling = false;
                    if (isLongPressed) {
                        view.post(new DuRippleTask(this));
                        isLongPressed = false;
                    }
                }
            } else if (alpha > targetAlpha) {
                // While rising, alpha is capped at 0.1.
                alpha = targetAlpha;
            }

            if (cornerRadius == 0) {
                paint.setColor(rippleColor);
                canvas.drawCircle(centerX, touchY, radius, paint);
            } else {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                // A separate layer holds a white rounded rect as a mask. SRC_IN then keeps the
                // circle only inside that mask, clipping it to the rounded corners, and
                // restoreToCount merges the layer back.
                int count = canvas.saveLayer(rect, null, Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                paint.setColor(rippleColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawCircle(centerX, touchY, radius, paint);
                canvas.restoreToCount(count);
            }

            // The centre drifts toward the horizontal middle from either side and stops there; the
            // vertical centre stays at the touch point.
            centerX = centerX + centerXVelocity;
            if (centerXVelocity < 0) {
                if (centerX < targetCenterX) {
                    centerX = targetCenterX;
                }
            } else {
                if (centerX > targetCenterX) {
                    centerX = targetCenterX;
                }
            }

            radius = radius + radiusVelocity;
            if (radius > maxRadius) {
                radius = maxRadius;
            }
            canvas.restore();
            // This repeated invalidation is what drives the animation: each draw requests the next
            // while isHandling is true.
            view.invalidate();
        }
    }

    /**
     * Posts synthetic presses at the view's centre at 0, 800 and 1600 ms, each restarting the
     * ripple. A cancel at 3200 ms then starts the fade and clears guide mode. Width and height are
     * read immediately, so the view needs to be laid out.
     */
    public void drawGuideRipple() {
        this.isGuiding = true;
        final float x = view.getWidth() / 2.0f;
        final float y = view.getHeight() / 2.0f;
        for (int i = 0; i < 3; i++) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis()
                            , SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
                }
            }, guideInterval * i);
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis()
                        , SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
                isGuiding = false;
            }
        }, guideInterval * 4);
    }

    public final void enableRipple() {
        rippleEnabled = true;
    }

    public static View getView(DuRippleView duRippleView) {
        return duRippleView.view;
    }

    public final boolean isHandleable() {
        return isHandling;
    }

    public final void onLongClick() {
        long now = System.currentTimeMillis();
        // Calls within 200 ms of the last accepted one, from any instance, are ignored.
        if (Math.abs(now - lastLongClickTime) > 200) {
            lastLongClickTime = now;
            isLongPressed = true;
        }
    }

    public final void onTouchEvent(MotionEvent ev) {
        if (rippleEnabled) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // While a long press waits for its click, new presses do not restart the ripple.
                if (isLongPressed) return;
                if (view.isEnabled()) {
                    if (view instanceof ViewGroup) {
                        // A press on a clickable child leaves the feedback to that child.
                        if (hitTestChildren((ViewGroup) view, ev.getX(), ev.getY())) {
                            return;
                        }
                    }
                    isHandling = true;
                    touchY = ev.getY();

                    if (screenWidth == 0) {
                        screenWidth = ((WindowManager) view.getContext()
                                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                    }

                    viewWidth = view.getWidth();
                    viewHeight = view.getHeight();
                    // The rect is created only once and takes the view's size at each press.
                    if (rect == null) {
                        rect = new RectF(0, 0, viewWidth, viewHeight);
                    }
                    rect.set(0, 0, viewWidth, viewHeight);
                    if (!isGuiding) {
                        // The duration scales with the view's share of the screen width and has a
                        // 1000 ms floor. A 540 px view on a 1080 px screen gives 1000; 270 px
                        // gives 500, raised to 1000; full width gives 2000.
                        rippleDuration = (int) (2000.0f * viewWidth / screenWidth);
                        if (rippleDuration < 1000) {
                            rippleDuration = 1000;
                        }
                    } else {
                        rippleDuration = guideInterval;
                    }
                    expandDuration = 200;
                    fadeDuration = 150;
                    centerX = ev.getX();
                    targetCenterX = viewWidth >> 1;
                    // Velocities are per draw call, so rippleDuration / 20 draws bring the centre
                    // and radius to their targets. For example, a touch at x = 100 on a 540 px
                    // view moves (270 - 100) * 20 / 1000 = 3.4 px per draw and arrives after 50
                    // draws.
                    centerXVelocity = ((targetCenterX - centerX) * 20.0f) / rippleDuration;
                    radius = 0;
                    // The radius must reach from the middle column to the farther of the top and
                    // bottom edges. For width 540, height 200 and a touch at y = 50, that is
                    // sqrt(270² + 150²) ≈ 308.9.
                    maxRadius = (float) Math.sqrt(Math.pow(viewWidth >> 1, 2) + Math.pow(touchY >= (viewHeight >> 1) ? touchY : viewHeight - touchY, 2));
                    radiusVelocity = ((maxRadius - radius) * 20.0f) / rippleDuration;
                    alpha = 0;
                    targetAlpha = 0.1f;
                    // Alpha rises by 2 / 150 ≈ 0.0133 per draw, so it reaches the 0.1 cap on the
                    // eighth draw.
                    alphaVelocity = 2.0f / fadeDuration;
                    view.invalidate();
                }
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                float eventX = ev.getX();
                float eventY = ev.getY();
                // The bounds come from the last ACTION_DOWN; moving outside them releases the
                // ripple as a lift would.
                if (eventX < 0 || eventX > viewWidth || eventY < 0 || eventY > viewHeight) {
                    startRelease();
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                startRelease();
            } else {
                // Any other action ends guide mode.
                isGuiding = false;
            }
        }
    }

    /**
     * Runs the AdapterView item click first and then the host view's performClick.
     */
    public final class DuRippleTask implements Runnable {
        private final DuRippleView ripple;

        public DuRippleTask(DuRippleView ripple) {
            this.ripple = ripple;
        }

        @Override
        public final void run() {
            DuRippleView.onClick(ripple);
            DuRippleView.getView(ripple).performClick();
        }
    }

    public final void refreshValues() {
        // Starts the same release as lifting the finger.
        startRelease();
    }

    public static void onClick(DuRippleView ripple) {
        ripple.performItemClick();
    }

    public void setRippleBackgroud(int rippleBackgroud) {
        this.rippleBackgroud = rippleBackgroud;
    }

    /**
     * This colour fills the whole view beneath the circle and is transparent by default.
     */
    private int rippleBackgroud = Color.TRANSPARENT;

    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    public void setRippleCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
