// Stand-in for the StartApp Android SDK 4.x (not served here): the ad the listeners are handed.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
