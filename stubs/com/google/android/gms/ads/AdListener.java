// Stand-in for Google Mobile Ads (AdMob, an ad service, not rebuilt here): the callbacks of an
// interstitial, under the short names this app overrides. a() is called when an ad has loaded,
// c() when a shown ad is closed, onAdFailedToLoad(int) when none could be had.
package com.google.android.gms.ads;

public abstract class AdListener {
    public abstract void a();

    public abstract void b();

    public abstract void c();

    public abstract void d();

    public abstract void e();

    public abstract void onAdFailedToLoad(int errorCode);
}
