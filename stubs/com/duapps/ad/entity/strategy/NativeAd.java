/*
 * Stand-in for the ad SDK's native ad (an ad service, not rebuilt here): a plain ad holding what
 * the ad card views read, and the views they register for interaction.
 */
package com.duapps.ad.entity.strategy;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final String title;
    private final String body;
    private final String callToAction;
    private final String coverImageUrl;
    private final String iconUrl;
    private final String sourceType;
    private final int channelType;
    private final Object realData;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(String title, String body, String callToAction, String coverImageUrl, String iconUrl,
                    String sourceType, int channelType, Object realData) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.coverImageUrl = coverImageUrl;
        this.iconUrl = iconUrl;
        this.sourceType = sourceType;
        this.channelType = channelType;
        this.realData = realData;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getAdCoverImageUrl() {
        return coverImageUrl;
    }

    public String getAdIconUrl() {
        return iconUrl;
    }

    public String getSourceType() {
        return sourceType;
    }

    public int getAdChannelType() {
        return channelType;
    }

    public Object getRealData() {
        return realData;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    /**
     * Makes the given views clickable; a click on any of them is the ad's click.
     */
    public void registerViewForInteraction(View view, List<View> clickViews) {
        unregisterView();
        for (View clickView : clickViews) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("NativeAd", "ad click: " + title);
                }
            });
            registeredViews.add(clickView);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        registeredViews.clear();
    }
}
