package com.fentavio.ads

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.preference.PreferenceManager
import android.webkit.WebView
import com.fentavio.ads.AdServer.idleUntil
import com.fentavio.ads.AdServer.urls
import com.fentavio.ads.common.AdListener
import com.fentavio.ads.common.AdRequest
import com.fentavio.ads.common.MobileAds
import com.fentavio.ads.data.AdNetwork
import com.fentavio.ads.data.CustomEvents
import com.fentavio.ads.data.HTML
import com.fentavio.ads.data.Video
import com.fentavio.ads.gps.GpsHelper
import com.fentavio.ads.interstitial.InterstitialAd
import com.fentavio.ads.reward.RewardedVideoAd
import com.fentavio.ads.reward.RewardedVideoAdListener
import com.fentavio.ads.reward.VideoAdActivity
import com.fentavio.ads.reward.VideoWebPlayerActivity
import com.fentavio.ads.util.Helper
import com.fentavio.ads.util.SharedPreferencesHelper
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testnet.TestNetwork
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FentaVioAdsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        // Each test starts with no recorded requests and no MobileAds instance.
        TestNetwork.install()
        AdServer.requests.clear()
        MobileAds.instance = null
    }

    @After fun tearDown() { MobileAds.instance = null }

    private fun start(appId: String) {
        // The service is replaced before initialize, so the start-up requests go to AdServer.
        MobileAds.instance = MobileAds(app, appId).apply { service = AdServer.service() }
        MobileAds.initialize(app, appId)
    }

    @Test fun sessionStartStoresServerConf() {
        TestNetwork.respond { r ->
            if (r.url.endsWith("initialize/session")) TestNetwork.Response(200,
                """{"conf":{"bannerRefreshInterval":30000,"videoDefaultSkipTime":3000,"networkOrder":["FENTAVIO"]}}""")
            else TestNetwork.Response(200, "")
        }
        // The stored SDK version matches the current one, so this is no first install and only the
        // session request is sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(MobileAds.SHARED_PREF_SDK_VERSION, Helper.getSDKVersion()).commit()
        start("app-1")
        idleUntil { MobileAds.instance.conf != null }
        val ads = MobileAds.instance
        // 15000 is not in conf, so it is the default reward time.
        assertEquals(listOf(30000, 3000, 15000), listOf(ads.bannerRefreshInterval, ads.videoDefaultSkipTime, ads.videoDefaultRewardTime))
        assertEquals(listOf(AdNetwork.FENTAVIO), ads.networkOrder)
        assertEquals(1, AdServer.requests.size)
    }

    @Test fun firstInstallWaitsForAdvertisingIdThenSendsInitialized() {
        TestNetwork.respond { TestNetwork.Response(200, "{}") }
        // The first start happens without an advertising id and sends nothing; the second start
        // sends "initialized" exactly once.
        start("app-2") // no advertising id yet: nothing is sent
        SharedPreferencesHelper.getSharedPreferences(app).edit().putString(GpsHelper.ADVERTISING_ID_KEY, "ad-id").commit()
        start("app-2")
        // The SDK version is stored only after "initialized" has been sent.
        idleUntil { PreferenceManager.getDefaultSharedPreferences(app).getString(MobileAds.SHARED_PREF_SDK_VERSION, null) != null }
        val sdk = AdServer.requests.filter { it.url.endsWith("initialize/sdk") }
        assertEquals(1, sdk.size)
        assertEquals("initialized", JsonParser().parse(sdk[0].body).asJsonObject["eventType"].asString)
        assertTrue(urls().any { it.endsWith("initialize/session") })
    }

    @Test fun interstitialRendersHtmlOrReportsNoFill() {
        // Tracking requests have no body and so no ad unit; they get an empty 200. "none" gets
        // 204, which reaches the listener as error code 3.
        TestNetwork.respond { r ->
            val unit = JsonParser().parse(r.body.ifEmpty { "{}" }).asJsonObject["adUnitId"]?.asString
            when (unit) {
                null -> TestNetwork.Response(200, "")
                "none" -> TestNetwork.Response(204, "")
                else -> TestNetwork.Response(200, """{"html":{"markup":"<p>$unit</p>","clickURL":"http://c.test/$unit","impressionURL":"http://i.test/$unit"}}""")
            }
        }
        MobileAds.instance = MobileAds(app, "app-3").apply { service = AdServer.service() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        fun load(unit: String) = InterstitialAd(activity).apply {
            service = MobileAds.instance.service
            setAdUnitId(unit)
            setAdListener(object : AdListener() {
                override fun onAdLoaded() { events += "loaded $unit" }
                override fun onAdFailedToLoad(errorCode: Int) { events += "failed $unit $errorCode" }
                override fun onAdOpened() { events += "opened $unit" }
            })
            loadAd(AdRequest.Builder().build())
        }
        val html = load("html")
        val none = load("none")
        // The two loads run concurrently and finish in either order, so the events are compared as
        // a set.
        idleUntil { events.size == 2 }
        assertEquals(setOf("loaded html", "failed none 3"), events.toSet())
        assertTrue(html.isReady)
        assertFalse(none.isLoaded)
        assertEquals("<p>html</p>", shadowOf(html.interstitialAdView.webView).lastLoadDataWithBaseURL.data)
        // Showing the ad fetches its impression URL.
        html.show()
        idleUntil { "http://i.test/html" in urls() }
        assertTrue("opened html" in events)
    }

    @Test fun videoAdActivitySendsStartAndQuartileTracking() {
        TestNetwork.respond { TestNetwork.Response(200, "") }
        val video = Video().apply {
            mediaURL = "http://m.test/ad.mp4"; duration = 4f; skipTime = 5000; impressionURL = "http://t.test/impression"
            tracking = Video.Tracking().apply { firstQuartile = "http://t.test/q1"; midPoint = "http://t.test/q2"; thirdQuartile = "http://t.test/q3" }
            customEvents = CustomEvents().apply { trackingEvents = CustomEvents.TrackingEvents().apply { startUrls = arrayListOf("http://t.test/start") } }
        }
        // The 4000 ms duration matches the video's 4 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.mediaURL), ShadowMediaPlayer.MediaInfo(4000, 0))
        val controller = Robolectric.buildActivity(VideoAdActivity::class.java,
            Intent(app, VideoAdActivity::class.java).putExtra(RewardedVideoAd.VIDEO_DATA_OBJECT, video)).create()
        val activity = controller.get()
        // Set before surfaceCreated, which starts playback and the tracking requests.
        activity.service = AdServer.service()
        activity.surfaceCreated(activity.surfaceHolder)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity.mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        // The quartiles of a 4000 ms video fall at 1000, 2000 and 3000 ms; 3300 ms passes all
        // three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300))
        idleUntil { urls().containsAll(listOf("http://t.test/impression", "http://t.test/start", "http://t.test/q1", "http://t.test/q2", "http://t.test/q3")) }
        controller.destroy()
    }

    @Test fun webPlayerEventsReachRewardedListener() {
        val events = mutableListOf<String>()
        // Records each listener method called, in order.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RewardedVideoAdListener::class.java)) { _, m, _ ->
            events += m.name; null
        } as RewardedVideoAdListener
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = RewardedVideoAd(host).apply { setRewardedVideoAdListener(listener) }
        ad.videoAdLoaded(HTML().apply { markup = "<video></video>" })
        ad.show()
        val player = Robolectric.buildActivity(VideoWebPlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val bridge = shadowOf(player.findViewById<WebView>(R.id.webView)).getJavascriptInterface("Native") as VideoWebPlayerActivity.WebAppInterface
        // The second "video_ended" comes after the close and adds no event.
        for (e in listOf("video_canplay", "video_skippable", "video_ended", "ad_closed", "video_ended")) bridge.eventReceived(e, "{}")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened", "onRewardedVideoStarted", "onRewarded",
            "onRewardedVideoCompleted", "onRewardedVideoAdClosed"), events)
    }

    private fun rewardedListener(events: MutableList<String>) = Proxy.newProxyInstance(javaClass.classLoader,
        arrayOf(RewardedVideoAdListener::class.java)) { _, m, a -> events += m.name + (a?.toList() ?: ""); null } as RewardedVideoAdListener

    @Test fun rewardedLoadWithoutRequestAsksTheServer() {
        TestNetwork.respond { TestNetwork.Response(204, "") }
        val events = mutableListOf<String>()
        val ad = RewardedVideoAd(app).apply { setRewardedVideoAdListener(rewardedListener(events)) }
        // The service is set by reflection before loadAd so that the request goes to AdServer.
        RewardedVideoAd::class.java.getField("service").apply { isAccessible = true }.set(ad, AdServer.service())
        ad.loadAd()
        // A 204 answer fails the load with code 3.
        idleUntil { events == listOf("onRewardedVideoAdFailedToLoad[3]") }
    }

    @Test fun rewardedAndInterstitialShowTheLatestLoadedAd() {
        var body = """{"html":{"markup":"<p>a</p>","clickURL":"http://c.test/a","impressionURL":"http://i.test/a"}}"""
        TestNetwork.respond { TestNetwork.Response(200, body) }
        MobileAds.instance = MobileAds(app, "app-4").apply { service = AdServer.service() }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rewarded = RewardedVideoAd(host)
        rewarded.videoAdLoaded(HTML().apply { markup = "<p>a</p>" })
        // The later video replaces the HTML ad, so show() starts VideoAdActivity.
        rewarded.videoAdLoaded(Video().apply { mediaURL = "http://m.test/v.mp4" })
        rewarded.show()
        assertEquals(VideoAdActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        var loads = 0
        val interstitial = InterstitialAd(host).apply {
            service = MobileAds.instance.service
            setAdListener(object : AdListener() { override fun onAdLoaded() { loads++ } })
        }
        interstitial.loadAd(AdRequest.Builder().build())
        idleUntil { loads == 1 }
        // The responder reads body when each request arrives, so the second load gets the video.
        body = """{"video":{"mediaURL":"http://m.test/v.mp4"}}"""
        interstitial.loadAd(AdRequest.Builder().build())
        idleUntil { loads == 2 }
        interstitial.show()
        assertEquals(VideoAdActivity::class.java.name, shadowOf(host).nextStartedActivity?.component?.className)
    }

    @Test fun videoThatCannotBeOpenedClosesTheAd() {
        val video = Video().apply { mediaURL = "http://m.test/gone.mp4"; skipTime = 5000 }
        // Opening the media throws, and the activity finishes inside surfaceCreated.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video.mediaURL), java.io.IOException("unreachable"))
        val activity = Robolectric.buildActivity(VideoAdActivity::class.java,
            Intent(app, VideoAdActivity::class.java).putExtra(RewardedVideoAd.VIDEO_DATA_OBJECT, video)).create().get()
        activity.surfaceCreated(activity.surfaceHolder)
        assertTrue(activity.isFinishing)
    }
}
