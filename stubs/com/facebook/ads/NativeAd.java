/*
 * Stand-in for the Facebook Audience Network native ad (an ad service, not rebuilt here): the
 * real data behind an ad of channel type 2 or 10.
 */
package com.facebook.ads;

/**
 * Empty in this stub, unlike Audience Network's native ad, which loads ads.
 */
public class NativeAd {
}
