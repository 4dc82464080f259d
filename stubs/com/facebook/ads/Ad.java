// Stand-in for Facebook Audience Network (an ad service, not rebuilt here): the ad type its
// callbacks name.
package com.facebook.ads;

/**
 * Declares no methods here, unlike the library's Ad, which declares loadAd and destroy.
 */
public interface Ad {
}
