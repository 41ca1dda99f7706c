/*
 * Connects the app's AdProvider interface to Unity Ads. initialize registers a banner listener,
 * starts the SDK with a game id and an ads listener, then requests the "bannerMain" banner. An
 * interstitial is shown only once the SDK reports the "interstitial" placement ready. Banners do
 * not come from createBanner: BannerCallbacks adds the loaded banner view to the activity's
 * mainLayout and requests the banner again after an error.
 */
package ads.unity

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.ads.AdProvider
import com.talrinor.platenumber.unofficial.R
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.ads.properties.AdsProperties
import com.unity3d.services.banners.IUnityBannerListener
import com.unity3d.services.banners.UnityBanners
import com.unity3d.services.banners.view.BannerPosition
import com.unity3d.services.core.properties.ClientProperties

object UnityAdsProvider : AdProvider {

    override fun initialize(activity: Activity) {
        val gameId = "YOUR_UNITY_GAME_ID"
        // The listener is registered before the banner load is requested, so both the loaded view
        // and any error reach BannerCallbacks.
        AdsProperties.setBannerListener(BannerCallbacks(activity))
        UnityAdsImplementation.initialize(activity, gameId, UnityAdsCallbacks(), false)
        UnityBanners.loadBanner(activity, "bannerMain")
    }

    override fun showInterstitial(activity: Activity) {
        // If the placement is not ready, the call returns without showing anything or queueing a
        // later show.
        if (UnityAdsImplementation.isReady("interstitial")) {
            UnityAdsImplementation.show(activity, "interstitial")
        }
    }

    /**
     * Always null, because the Unity banner is placed by BannerCallbacks.
     */
    override fun createBanner(activity: Activity, parent: ViewGroup, placeholder: Int?): View? {
        return null
    }

    private class UnityAdsCallbacks : IUnityAdsListener {
        override fun onUnityAdsReady(placementId: String) {

        }

        override fun onUnityAdsStart(placementId: String) {
        }

        override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {
        }
    }

    private class BannerCallbacks(val activity: Activity) : IUnityBannerListener {
        override fun onUnityBannerLoaded(placementId: String, view: View) {
            // The view is inserted at child index 3, so mainLayout must already hold at least
            // three children. The !! throws if the activity has no view with that id.
            activity.findViewById<ViewGroup>(R.id.mainLayout)!!.addView(view, 3)
        }

        override fun onUnityBannerHide(placementId: String) {
        }

        override fun onUnityBannerUnloaded(placementId: String) {
        }

        override fun onUnityBannerShow(placementId: String) {
        }

        override fun onUnityBannerClick(placementId: String) {
        }

        /**
         * Each error starts another load of the same placement, with no retry count or delay.
         */
        override fun onUnityBannerError(message: String) {
            Log.e("unity", message)
            // retry loading the banner, centered
            ClientProperties.setBannerDefaultPosition(BannerPosition.CENTER)
            UnityBanners.loadBanner(activity, "bannerMain")
        }
    }
}
