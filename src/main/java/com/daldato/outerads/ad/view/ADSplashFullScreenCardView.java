/*
 * Builds a full-screen splash card for one native ad. The constructor keeps the ad in splashAd and
 * then calls bindData. bindData runs initViews to inflate the splash layout, find the views and
 * size the cover area, then fills the texts and loads the cover and icon from splashAd. For ad
 * channel type 2 or 10, an autoplaying DuMediaView replaces the cover, the Facebook logo replaces
 * the default logo, and an AdChoicesView is placed below it. reportShow registers views through
 * the inherited ad field and then reports the impression.
 */
package com.daldato.outerads.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.ad.base.ADCardController;
import com.duapps.ad.DuMediaView;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Native full screen splash ad
 */
public class ADSplashFullScreenCardView extends BaseCardView {
    private View rootView;
    private ImageView closeView;
    private DuMediaView mediaView;
    private int imageWidth;
    private int imageHeight;
    private NativeAd splashAd;

    public ADSplashFullScreenCardView(Context context, NativeAd ad) {
        super(context, ad);
        // This assignment must come before bindData, which reads every text and image URL from
        // splashAd and would otherwise throw a NullPointerException.
        splashAd = ad;
        bindData();
        // cardType is set only after binding, so code run during binding sees the base
        // constructor's value.
        this.cardType = ADCardController.ADCardType.SPLASHFULLSCREEN;
    }

    @Override
    protected void initViews() {
        // The inherited flag stops repeated bindData calls from inflating the layout again.
        if (viewsInitialized) return;
        // Icons decode as RGB_565 without alpha and are cached on disk only, with one placeholder
        // for loading, an empty URL and failure.
        iconOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defualt_icon_fullscreen)
                .showImageForEmptyUri(R.drawable.defualt_icon_fullscreen).showImageOnFail(R.drawable.defualt_icon_fullscreen)
                .bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options()).cacheInMemory(false)
                .cacheOnDisk(true).build();
        imageWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The cover area keeps a 1.9:1 ratio; for example, a 1080 px wide screen gives (int)(1080
        // / 1.9) = 568 px.
        imageHeight = (int) (imageWidth / 1.9);
        // Inflating with this card as root attaches the layout and returns the card, so
        // rootView.findViewById and findViewById search the same tree.
        rootView = inflate(context, R.layout.ad_splash_fullscreen_card_layout, this);
        titleView = rootView.findViewById(R.id.ad_title);
        descView = findViewById(R.id.ad_desc);
        iconView = rootView.findViewById(R.id.ad_icon);
        ctaView = rootView.findViewById(R.id.ad_dl);
        closeView = rootView.findViewById(R.id.ad_close);
        mediaView = rootView.findViewById(R.id.du_media_view);
        coverView = rootView.findViewById(R.id.ad_image);

        // The cover and the media view share this one LayoutParams object and so get the same
        // size.
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        coverView.setLayoutParams(layoutParams);
        mediaView.setLayoutParams(layoutParams);
        // The flag is set here, before the channel branch below, so it is already true while that
        // branch runs.
        viewsInitialized = true;

        // This branch casts the real data to a Facebook NativeAd, so other data types make the
        // cast throw. The AdChoices view, wrapped in a FrameLayout, is placed at the left below
        // the Facebook logo.
        if (ad != null && (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10)) {
            coverView.setVisibility(View.INVISIBLE);
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setDuAdData(ad);
            mediaView.setAutoplay(true);

            rootView.findViewById(R.id.splash_ad_left_logo).setVisibility(View.GONE);
            rootView.findViewById(R.id.splash_ad_facebook_left_logo).setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(context, (com.facebook.ads.NativeAd) ad.getRealData(), true);
            RelativeLayout.LayoutParams adChoiceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adChoiceParams.addRule(RelativeLayout.BELOW, R.id.splash_ad_facebook_left_logo);
            adChoiceParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.facebook_ad_choice_margin_top), 0, 0);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(adChoiceParams);
            frameLayout.addView(adChoicesView);
            ((RelativeLayout) rootView.findViewById(R.id.ad_container)).addView(frameLayout);
        }
    }

    @Override
    protected void onViewReady(View view) {
    }

    @Override
    protected void bindData() {
        initViews();
        titleView.setText(splashAd.getAdTitle());
        ctaView.setText(splashAd.getAdCallToAction());
        descView.setText(splashAd.getAdBody());

        String coverUrl = splashAd.getAdCoverImageUrl();
        imageLoader.displayImage(coverUrl, coverView, coverOptions);
        String iconUrl = splashAd.getAdIconUrl();
        imageLoader.displayImage(iconUrl, iconView, iconOptions);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void reportShow() {
        // Sources "facebook" and "facebook1" register only the media, icon and call-to-action
        // views; other sources register the whole card. The impression follows in both cases.
        if (!TextUtils.equals(getSourceType(), "facebook1")
                && !TextUtils.equals(getSourceType(), "facebook")) {
            ad.registerViewForInteraction(this);
        } else {
            List<View> viewList = new ArrayList<>();
            viewList.add(mediaView);
            viewList.add(iconView);
            viewList.add(ctaView);
            ad.registerViewForInteraction(this, viewList);
        }
        reportImpression();
    }

    public void setCloseViewOnClickListener(OnClickListener onClickListener) {
        // closeView is null when the layout has no close id, and then the listener is dropped.
        if (closeView != null) {
            closeView.setOnClickListener(onClickListener);
        }
    }
}
