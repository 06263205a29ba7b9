/*
 * Stand-in for the ad SDK's media view (an ad service, not rebuilt here): a plain view that a
 * layout holds and that keeps the ad it is given.
 */
package com.duapps.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.duapps.ad.entity.strategy.NativeAd;

public class DuMediaView extends FrameLayout {
    private NativeAd ad;
    private boolean autoplay;

    public DuMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuAdData(NativeAd ad) {
        this.ad = ad;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }
}
