// Stand-in for Unity Ads 3.x (not served here): banner positions.
package com.unity3d.services.banners.view;

public enum BannerPosition { CENTER }
