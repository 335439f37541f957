/*
 * Passes Presage interstitial callbacks on to the AdMob custom-event listener given to the
 * constructor, so mediation learns of loads, failures, display and closing. Every callback is
 * skipped when the listener is null. The three failure callbacks, including onAdError, all report
 * the same code 3, and onAdError's own code is not passed on.
 */
package com.admob;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import io.presage.interstitial.PresageInterstitialCallback;

public class PresageInterstitialEventForwarder implements PresageInterstitialCallback {

    private CustomEventInterstitialListener mInterstitialListener;

    public PresageInterstitialEventForwarder(CustomEventInterstitialListener listener) {
        mInterstitialListener = listener;
    }

    @Override
    public void onAdAvailable() {

    }

    @Override
    public void onAdNotAvailable() {
        if (mInterstitialListener != null)
            mInterstitialListener.onAdFailedToLoad(3);
    }

    @Override
    public void onAdLoaded() {

        if (mInterstitialListener != null) {
            mInterstitialListener.onAdLoaded();
        }
    }

    @Override
    public void onAdNotLoaded() {
        if (mInterstitialListener != null)
            mInterstitialListener.onAdFailedToLoad(3);
    }

    @Override
    public void onAdClosed() {
        if (mInterstitialListener != null)
            mInterstitialListener.onAdClosed();
    }

    @Override
    public void onAdError(int code) {
        if (mInterstitialListener != null)
            mInterstitialListener.onAdFailedToLoad(3);
    }

    @Override
    public void onAdDisplayed() {
        if (mInterstitialListener != null)
            mInterstitialListener.onAdOpened();
    }
}
