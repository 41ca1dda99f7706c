package com.fentavio.ads.reward;

/**
 * Receives the events of a {@link RewardedVideoAd}.
 */
public interface RewardedVideoAdListener {

    /**
     * No default bodies: an implementer must provide every callback.
     */
    void onRewarded();

    void onRewardedVideoAdClosed();

    void onRewardedVideoCompleted();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();
}
