/*
 * Builds a full-width interstitial card for one native ad, then registers it for clicks and
 * impressions. The constructor calls bindData. bindData first runs initViews, which inflates the
 * layout, finds the views and sizes the cover area, and then fills the texts and loads the cover
 * and icon images. For ad channel type 2 or 10, an autoplaying DuMediaView replaces the cover and
 * an AdChoicesView is added. reportShow uses the views found by initViews, so it belongs after
 * construction.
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

public class ADInterstitialCardView extends BaseCardView {
    private View rootView;
    private ImageView closeView;
    private DuMediaView mediaView;
    private int imageWidth;
    private int imageHeight;

    /**
     * bindData runs before cardType is set, so code reached during binding still sees the value
     * left by the base constructor.
     */
    public ADInterstitialCardView(Context context, NativeAd ad) {
        super(context, ad);
        bindData();
        this.cardType = ADCardController.ADCardType.INTERSTITIAL;
    }

    @Override
    protected void initViews() {
        // This inherited flag lets a repeated bindData call rebind texts and images without
        // inflating the layout again.
        if (viewsInitialized) {
            return;
        }
        // Icons decode as RGB_565 (two bytes per pixel, no alpha) and are cached on disk only. One
        // placeholder covers loading, an empty URL and failure.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defualt_icon_fullscreen)
                .showImageForEmptyUri(R.drawable.defualt_icon_fullscreen)
                .showImageOnFail(R.drawable.defualt_icon_fullscreen)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false)
                .cacheOnDisk(true).build();
        imageWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The height keeps a 1.9:1 ratio to the screen width; for example, (int)(1080 / 1.9) = 568
        // px.
        imageHeight = (int) (imageWidth / 1.9);
        // Inflating with this card as root attaches the layout and returns the card itself, so
        // rootView.findViewById and findViewById search the same tree.
        rootView = inflate(context, R.layout.ad_interstitial_card_layout, this);
        titleView = rootView.findViewById(R.id.ad_title);
        descView = findViewById(R.id.ad_desc);
        iconView = rootView.findViewById(R.id.ad_icon);
        ctaView = rootView.findViewById(R.id.ad_dl);
        closeView = rootView.findViewById(R.id.ad_close);
        mediaView = rootView.findViewById(R.id.du_media_view);
        coverView = rootView.findViewById(R.id.ad_image);

        // The cover and the media view share one LayoutParams object, so both end up the same
        // size.
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        coverView.setLayoutParams(layoutParams);
        mediaView.setLayoutParams(layoutParams);

        // This branch casts the real data to a Facebook NativeAd, so data of any other type makes
        // the cast throw. The rectangle label replaces the triangle one, and the AdChoices view,
        // wrapped in a FrameLayout, sits at the left below that label.
        if (ad != null && (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10)) {
            coverView.setVisibility(View.INVISIBLE);
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setDuAdData(ad);
            mediaView.setAutoplay(true);
            rootView.findViewById(R.id.ad_label_triangle).setVisibility(View.GONE);
            rootView.findViewById(R.id.ad_label_rect).setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(context, (com.facebook.ads.NativeAd) ad.getRealData(), true);
            RelativeLayout.LayoutParams adChoiceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adChoiceParams.addRule(RelativeLayout.BELOW, R.id.ad_label_rect);
            adChoiceParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.facebook_ad_choice_margin_top), 0, 0);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(adChoiceParams);
            frameLayout.addView(adChoicesView);
            ((RelativeLayout) rootView.findViewById(R.id.ad_container)).addView(frameLayout);
        }
        viewsInitialized = true;
    }

    @Override
    protected void onViewReady(View view) {
    }

    /**
     * Init the cover image, icon,title,desc,action button
     */
    @Override
    protected void bindData() {
        // The setters below need the views that initViews finds. ad is read without a null check,
        // so binding needs a non-null ad.
        initViews();
        titleView.setText(ad.getAdTitle());
        ctaView.setText(ad.getAdCallToAction());
        descView.setText(ad.getAdBody());

        String coverUrl = ad.getAdCoverImageUrl();
        imageLoader.displayImage(coverUrl, coverView, coverOptions);
        String iconUrl = ad.getAdIconUrl();
        imageLoader.displayImage(iconUrl, iconView, iconOptions);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Report show event
     * 1)Register the ad views for interaction (facebook ads register the media, icon and action views)
     * 2)Report the ad show statistics
     */
    @Override
    public void reportShow() {
        // For sources "facebook" and "facebook1", only the media, icon and call-to-action views
        // are registered; any other source registers the whole card. The impression is reported
        // after either branch.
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
