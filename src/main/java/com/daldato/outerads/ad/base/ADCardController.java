package com.daldato.outerads.ad.base;

/**
 * Ad card controller; holds the card types that the ad card views report under.
 */
public class ADCardController {

    public enum ADCardType {
        /**
         * Names feed the show-count keys via BaseCardView, e.g. INTERSTITIAL_dap, so renaming one
         * resets its counts.
         */
        INTERSTITIAL, POPUP, SPLASHFULLSCREEN
    }
}
