// Stand-in for Google Mobile Ads (AdMob, an ad service, not rebuilt here). No ad is ever
// served: loadAd() answers on the main thread, after the caller's code has run, with
// onAdFailedToLoad(ERROR_CODE_NO_FILL) to whichever listener is set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored here; the real class stores it and throws if it is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Shows the loaded ad: none is ever loaded here, so nothing is shown. */
    public void show() {
    }
}
