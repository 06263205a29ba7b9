package com.daldato.outerads.ad.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.outerads.ad.base.ADCardController;
import com.duapps.ad.entity.strategy.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the ad cards: holds the ad, the card's views and the image loader, and reports the
 * ad's show statistics.
 */
public abstract class BaseCardView extends FrameLayout {
    /**
     * SharedPreferences file holding the show counts, one key per card type and source type.
     */
    public static final String SHOW_STATS_PREFS = "ad_card_show_stats";

    protected Context context;
    protected NativeAd ad;
    /**
     * Subclasses must set this before reportImpression runs, or the key starts with "null".
     */
    protected ADCardController.ADCardType cardType;
    protected boolean viewsInitialized;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions iconOptions;
    protected DisplayImageOptions coverOptions;

    protected TextView titleView;
    protected TextView descView;
    protected TextView ctaView;
    protected ImageView iconView;
    protected ImageView coverView;

    public BaseCardView(Context context, NativeAd ad) {
        super(context);
        this.context = context;
        this.ad = ad;
        imageLoader = ImageLoader.getInstance();
        // The host app may have set up the shared loader already; otherwise a default one serves.
        if (!imageLoader.isInited()) {
            // The loader is a process-wide singleton, so it gets the application context rather
            // than the activity.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        // RGB_565 takes 2 bytes a pixel against 4 for ARGB_8888; covers skip the memory cache and
        // reload from disk.
        coverOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true).build();
    }

    protected abstract void initViews();

    protected abstract void onViewReady(View view);

    protected abstract void bindData();

    public abstract void reportShow();

    public String getSourceType() {
        return ad.getSourceType();
    }

    /**
     * Report the ad show statistics: one more show for this card type and source type.
     */
    protected void reportImpression() {
        SharedPreferences prefs = context.getSharedPreferences(SHOW_STATS_PREFS, Context.MODE_PRIVATE);
        String key = cardType + "_" + getSourceType();
        // A missing key counts from 0, so the first show stores 1; apply writes to disk in the
        // background.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /**
     * Release the views that reportShow registered with the ad.
     */
    public void destroy() {
        // After this the registered views have no click listeners, as CardViewTest checks.
        ad.unregisterView();
    }
}
