/*
 * Robolectric tests for the three ad card views. Each test builds a NativeAd from a name, source
 * and channel type, sets the card as the activity's content and lets the main looper run. It then
 * checks the card's texts, the visibility and layout params of its views, its click listeners, or
 * the show counts saved in the preferences file that BaseCardView.reportImpression writes. Ads
 * with Facebook real data on channel type 2 or 10 are expected to switch a card to the media view,
 * the other label and an AdChoices frame.
 */
package com.daldato.outerads.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardViewTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so setContentView attaches
        // each card to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Texts come out as the name plus " title", " body" and " install", which assertShowsTexts
     * expects back; every ad, whatever its source, carries a Facebook NativeAd as its real data.
     */
    private static NativeAd ad(String name, String source, int channelType) {
        return new NativeAd(name + " title", name + " body", name + " install", "", "", source, channelType,
                new com.facebook.ads.NativeAd());
    }

    private <T extends BaseCardView> T show(T card) {
        // Idling runs every task queued on the main looper so far, so work posted while the card
        // is attached is done before the assertions read its views.
        activity.setContentView(card);
        shadowOf(activity.getMainLooper()).idle();
        return card;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static void assertShowsTexts(View card, String name) {
        assertEquals(name + " title", text(card, R.id.ad_title));
        assertEquals(name + " body", text(card, R.id.ad_desc));
        assertEquals(name + " install", text(card, R.id.ad_dl));
    }

    @Test
    public void interstitialCardShowsTheAdWithScreenWideCoverAndIconPlaceholder() {
        // Source "dap" with channel type 0 is the case expected to show the cover image rather
        // than the media view.
        ADInterstitialCardView card = show(new ADInterstitialCardView(activity, ad("inter", "dap", 0)));
        assertShowsTexts(card, "inter");
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams cover = card.findViewById(R.id.ad_image).getLayoutParams();
        assertEquals(width, cover.width);
        // The cover keeps a 1.9 to 1 ratio: a 320 px wide screen, for example, gives (int) 168.42,
        // that is 168.
        assertEquals((int) (width / 1.9), cover.height);
        // LayoutParams does not override equals, so this expects the media view to hold the very
        // same params object as the cover.
        assertEquals(cover, card.findViewById(R.id.du_media_view).getLayoutParams());
        ImageView icon = card.findViewById(R.id.ad_icon);
        assertEquals(R.drawable.defualt_icon_fullscreen, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ad_image).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.du_media_view).getVisibility());
    }

    @Test
    public void popupCardShowsTheAd() {
        ADPopupCardView card = show(new ADPopupCardView(activity, ad("popup", "dap", 0)));
        assertShowsTexts(card, "popup");
        assertEquals(View.VISIBLE, card.findViewById(R.id.ad_label_triangle).getVisibility());
    }

    @Test
    public void splashCardShowsTheAd() {
        ADSplashFullScreenCardView card = show(new ADSplashFullScreenCardView(activity, ad("splash", "dap", 0)));
        assertShowsTexts(card, "splash");
        assertEquals(View.VISIBLE, card.findViewById(R.id.splash_ad_left_logo).getVisibility());
    }

    /**
     * Checks shared by the Facebook cases: cover invisible but still taking its space, media view
     * shown, one label swapped for the other, and the AdChoices view wrapped in a FrameLayout that
     * is the last child of ad_container.
     */
    private static void assertFacebookViews(View card, int shownLabel, int hiddenLabel) {
        assertEquals(View.INVISIBLE, card.findViewById(R.id.ad_image).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.du_media_view).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(shownLabel).getVisibility());
        assertEquals(View.GONE, card.findViewById(hiddenLabel).getVisibility());
        RelativeLayout container = card.findViewById(R.id.ad_container);
        FrameLayout frame = (FrameLayout) container.getChildAt(container.getChildCount() - 1);
        assertTrue(frame.getChildAt(0) instanceof AdChoicesView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        // getRules()[BELOW] holds the anchor's id, so the AdChoices frame is expected to sit under
        // the label that is shown.
        assertEquals(shownLabel, params.getRules()[RelativeLayout.BELOW]);
    }

    @Test
    public void facebookChannelAdsShowMediaViewOtherLabelAndAdChoices() {
        assertFacebookViews(show(new ADInterstitialCardView(activity, ad("fb", "facebook", 2))),
                R.id.ad_label_rect, R.id.ad_label_triangle);
        assertFacebookViews(show(new ADPopupCardView(activity, ad("fb", "facebook", 10))),
                R.id.ad_label_rect, R.id.ad_label_triangle);
        // The splash card swaps its left logo for the Facebook one instead of swapping the rect
        // and triangle labels.
        assertFacebookViews(show(new ADSplashFullScreenCardView(activity, ad("fb", "facebook", 10))),
                R.id.splash_ad_facebook_left_logo, R.id.splash_ad_left_logo);
    }

    @Test
    public void reportShowRegistersViewsBySourceAndCountsEachShow() {
        // With channel type 2 only the media view, icon and call-to-action text are expected to
        // get click listeners, not the card itself.
        ADInterstitialCardView facebook = show(new ADInterstitialCardView(activity, ad("fb", "facebook1", 2)));
        facebook.reportShow();
        assertTrue(facebook.findViewById(R.id.du_media_view).hasOnClickListeners());
        assertTrue(facebook.findViewById(R.id.ad_icon).hasOnClickListeners());
        assertTrue(facebook.findViewById(R.id.ad_dl).hasOnClickListeners());
        assertFalse(facebook.hasOnClickListeners());

        // A "dap" ad on channel type 0 is expected to register the whole card instead, leaving the
        // call-to-action text without a listener.
        ADSplashFullScreenCardView other = show(new ADSplashFullScreenCardView(activity, ad("dap", "dap", 0)));
        other.reportShow();
        other.reportShow();
        assertTrue(other.hasOnClickListeners());
        assertFalse(other.findViewById(R.id.ad_dl).hasOnClickListeners());

        // The key is the card type's name, an underscore and the source type, so the two cards
        // count apart in one file.
        SharedPreferences stats =
                activity.getSharedPreferences(BaseCardView.SHOW_STATS_PREFS, Context.MODE_PRIVATE);
        assertEquals(1, stats.getInt("INTERSTITIAL_facebook1", 0));
        // Each reportShow is expected to add one: the splash key goes 0, 1, 2 over its two calls.
        assertEquals(2, stats.getInt("SPLASHFULLSCREEN_dap", 0));
    }

    @Test
    public void closeButtonCallsTheGivenListener() {
        ADPopupCardView card = show(new ADPopupCardView(activity, ad("popup", "dap", 0)));
        // A one-element array lets the lambda store the clicked view, as a lambda may only capture
        // effectively final locals.
        final View[] clicked = new View[1];
        card.setCloseViewOnClickListener(v -> clicked[0] = v);
        card.findViewById(R.id.ad_close).performClick();
        assertEquals(card.findViewById(R.id.ad_close), clicked[0]);
    }

    @Test
    public void destroyReleasesTheRegisteredViews() {
        ADInterstitialCardView card = show(new ADInterstitialCardView(activity, ad("fb", "facebook", 2)));
        card.reportShow();
        // destroy calls the ad's unregisterView, after which none of the three views that
        // reportShow registered may keep a click listener.
        card.destroy();
        assertFalse(card.findViewById(R.id.du_media_view).hasOnClickListeners());
        assertFalse(card.findViewById(R.id.ad_icon).hasOnClickListeners());
        assertFalse(card.findViewById(R.id.ad_dl).hasOnClickListeners());
    }
}
