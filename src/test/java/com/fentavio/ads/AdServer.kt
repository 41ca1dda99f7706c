package com.fentavio.ads

import android.os.Looper
import com.fentavio.ads.api.AdServerService
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import testnet.TestNetwork
import java.util.concurrent.CopyOnWriteArrayList

/** The ad server for tests: an AdServerService whose OkHttp client asks TestNetwork's responder. */
object AdServer {
    /**
     * Copy-on-write because the interceptor adds requests on OkHttp threads while the test thread
     * reads them.
     */
    val requests = CopyOnWriteArrayList<TestNetwork.Request>()

    fun service(): AdServerService = Retrofit.Builder().baseUrl(BuildConfig.API_URL)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val r = chain.request()
            // The body is copied into a buffer so it can be recorded; a request without a body
            // records "".
            val body = r.body()?.let { b -> Buffer().also { b.writeTo(it) }.readUtf8() } ?: ""
            // Repeated headers are joined with commas into one value.
            val req = TestNetwork.Request(r.method(), r.url().toString(), r.headers().toMultimap().mapValues { it.value.joinToString(",") }, body)
            requests += req
            val answer = TestNetwork.answer(req)
            // The response is built locally, so no connection is ever opened.
            Response.Builder().request(r).protocol(Protocol.HTTP_1_1).code(answer.code).message("")
                .body(ResponseBody.create(MediaType.get("application/json"), answer.body)).build()
        }.build())
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build().create(AdServerService::class.java)

    fun urls() = requests.map { it.url }

    /** Runs the main looper until the condition holds (network calls answer on OkHttp's threads). */
    fun idleUntil(condition: () -> Boolean) {
        // Gives up after 10 seconds.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Checked once more, so a timeout fails the test instead of returning silently.
        assertTrue(condition())
    }
}
