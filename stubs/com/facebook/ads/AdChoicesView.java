/*
 * Stand-in for the Facebook Audience Network AdChoices view (an ad service, not rebuilt here): a
 * small label that shows.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }
}
