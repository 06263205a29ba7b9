package com.daldato.outerads.example;

import android.app.Activity;
import android.os.Bundle;

import com.daldato.outerads.ad.view.ADInterstitialCardView;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * Example of the host app's part: shows a sample ad in an interstitial card, reports the show
 * once the card is on screen, and finishes when the card's close button is clicked.
 */
public class ExampleActivity extends Activity {
    private ADInterstitialCardView cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAd ad = new NativeAd("Puzzle Garden", "A new puzzle every day, free to play.", "Install",
                "", "", "dap", 0, null);
        cardView = new ADInterstitialCardView(this, ad);
        cardView.setCloseViewOnClickListener(v -> finish());
        setContentView(cardView);
        // Posted so the show is reported once the card is attached and on screen, not during
        // onCreate.
        cardView.post(cardView::reportShow);
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the ad lets go of the card's views while the activity still holds
        // them.
        cardView.destroy();
        super.onDestroy();
    }
}
