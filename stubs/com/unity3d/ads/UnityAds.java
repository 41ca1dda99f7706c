// Stand-in for Unity Ads 3.x (not served here): the enums the listener callbacks name.
package com.unity3d.ads;

public final class UnityAds {
    public enum FinishState { COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED }
}
