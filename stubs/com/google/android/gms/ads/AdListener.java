// Stand-in for Google Mobile Ads (AdMob, an ad service, not rebuilt here): the callbacks of an
// interstitial that this app overrides. onAdLoaded() is called when an ad has loaded,
// onAdClosed() when a shown ad is closed, onAdFailedToLoad(int) when none could be had.
package com.google.android.gms.ads;

/**
 * Every method is abstract here, where the real class gives each one an empty default.
 */
public abstract class AdListener {
    public abstract void onAdLoaded();

    public abstract void onAdOpened();

    public abstract void onAdClosed();

    public abstract void onAdLeftApplication();

    public abstract void onAdClicked();

    public abstract void onAdFailedToLoad(int errorCode);
}
