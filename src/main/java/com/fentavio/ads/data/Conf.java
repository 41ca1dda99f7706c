package com.fentavio.ads.data;

import java.util.ArrayList;

/**
 * Server configuration sent with the session reply.
 */
public class Conf {

    /**
     * True unless the conf says otherwise, so banners refresh by default.
     */
    public boolean bannerAutoLoadEnabled = true;
    /**
     * Left at 0 when unset. AdView hands the value it gets from MobileAds to postDelayed.
     */
    public int bannerRefreshInterval;
    public int videoDefaultRewardTime;
    public int videoDefaultSkipTime;
    /**
     * Empty when the server names no order.
     */
    public ArrayList<AdNetwork> networkOrder = new ArrayList<>();

    public boolean isBannerAutoLoadEnabled() {
        return bannerAutoLoadEnabled;
    }

    public int getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    public int getVideoDefaultRewardTime() {
        return videoDefaultRewardTime;
    }

    public int getVideoDefaultSkipTime() {
        return videoDefaultSkipTime;
    }

    public ArrayList<AdNetwork> getNetworkOrder() {
        return networkOrder;
    }

    @Override
    public String toString() {
        return "Conf{bannerAutoLoadEnabled=" + bannerAutoLoadEnabled + ", bannerRefreshInterval=" + bannerRefreshInterval
                + ", videoDefaultRewardTime=" + videoDefaultRewardTime + ", videoDefaultSkipTime=" + videoDefaultSkipTime
                + ", networkOrder=" + networkOrder + "}";
    }
}
