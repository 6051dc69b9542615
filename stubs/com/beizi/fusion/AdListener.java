// Stand-in for the Beizi fusion ad SDK's ad callback (vendor AAR no registry here serves): the callbacks
// SplashActivity implements.
package com.beizi.fusion;

public interface AdListener {
    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLoaded();

    void onAdShown();

    void onAdTick(long millisUntilFinished);
}
